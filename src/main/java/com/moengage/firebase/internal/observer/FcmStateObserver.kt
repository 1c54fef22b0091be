/*
 * Reacts to SDK tracking-state changes and acts only on de-initialisation, ignoring every other
 * state. It then removes this instance's FCM instance and, if the state data asks for it, cancels
 * the global token-registration retry. The work runs through the instance's task handler when the
 * data says to handle it asynchronously, and otherwise runs on the calling thread. Failures are
 * logged and never rethrown.
 */
package com.moengage.firebase.internal.observer

import com.moengage.core.LogLevel
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.model.TaskData
import com.moengage.core.internal.notifier.model.TaskType
import com.moengage.core.internal.notifier.state.SdkTrackingState
import com.moengage.core.internal.notifier.state.SdkTrackingStateData
import com.moengage.core.internal.notifier.state.SdkTrackingStateObserver
import com.moengage.firebase.internal.FcmInstanceProvider
import com.moengage.firebase.internal.TokenRegistrationHandler

internal class FcmStateObserver(private val sdkInstance: SdkInstance) : SdkTrackingStateObserver {

    private val tag = "FCM_8.2.0_FcmStateObserver"

    override fun onStateChange(data: SdkTrackingStateData) {
        try {
            sdkInstance.logger.log {
                "$tag onStateChange(): data: $data"
            }
            when (data.state) {
                SdkTrackingState.SDK_DE_INITIALISED -> {
                    // With the task type fixed to SUBMIT_RUNNABLE and empty task data, the async
                    // path hands deInitialise to submitRunnable.
                    val taskType = TaskType.SUBMIT_RUNNABLE
                    val taskData: TaskData = TaskData.EmptyTaskData()
                    // When shouldHandleAsync is false, deInitialise finishes before onStateChange
                    // returns.
                    if (data.shouldHandleAsync) {
                        // hand the de-initialisation to the task handler as per the task type
                        when (taskType) {
                            TaskType.SUBMIT_JOB -> {
                                val jobTaskData = taskData as TaskData.JobTaskData
                                sdkInstance.taskHandler.submit(
                                    Job(jobTaskData.jobTag, jobTaskData.isSingleInstanceJob) { deInitialise(data) }
                                )
                            }
                            TaskType.SUBMIT_RUNNABLE -> {
                                sdkInstance.taskHandler.submitRunnable { deInitialise(data) }
                            }
                            TaskType.EXECUTE_JOB -> {
                                val jobTaskData = taskData as TaskData.JobTaskData
                                sdkInstance.taskHandler.execute(
                                    Job(jobTaskData.jobTag, jobTaskData.isSingleInstanceJob) { deInitialise(data) }
                                )
                            }
                            TaskType.EXECUTE_RUNNABLE -> {
                                sdkInstance.taskHandler.executeRunnable { deInitialise(data) }
                            }
                        }
                    } else {
                        deInitialise(data)
                    }
                }
                else -> Unit // no-op
            }
        } catch (e: Throwable) {
            // Any throwable, including one from the task handler, is logged here and not passed
            // back to the caller.
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag onStateChange(): "
            }
        }
    }

    private fun deInitialise(data: SdkTrackingStateData) {
        try {
            sdkInstance.logger.log {
                "$tag deInitialise(): "
            }

            // Only an explicit true cancels the retry, because getBoolean gives a nullable value
            // compared with == true; a missing or false flag leaves it running.
            if (data.data.getBoolean("shouldDeInitialiseGlobalInstance") == true) {
                TokenRegistrationHandler.cancelTokenRegistrationRetry()
            }

            // Runs whatever the flag says, and is keyed by this instance's id, so other instances
            // keep their FCM entries.
            FcmInstanceProvider.removeInstance(sdkInstance.instanceMeta.instanceId)
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag deInitialise(): "
            }
        }
    }
}
