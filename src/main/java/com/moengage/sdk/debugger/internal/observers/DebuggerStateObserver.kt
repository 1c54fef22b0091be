/*
 * Removes the debugger's per-instance state once the SDK reports that it has been de-initialised.
 * onStateChange acts only on that one state and then either calls deInitialise at once or hands it
 * to the instance's task handler. deInitialise then asks DebuggerInstanceProvider to drop the
 * entry keyed by this instance's id. Errors in either step are logged and not rethrown.
 */
package com.moengage.sdk.debugger.internal.observers

import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.model.TaskData
import com.moengage.core.internal.notifier.model.TaskType
import com.moengage.core.internal.notifier.state.SdkTrackingState
import com.moengage.core.internal.notifier.state.SdkTrackingStateData
import com.moengage.core.internal.notifier.state.SdkTrackingStateObserver
import com.moengage.sdk.debugger.internal.DebuggerInstanceProvider

/**
 * Tied to a single SdkInstance, whose logger, task handler and instance id are used on every
 * callback.
 */
internal class DebuggerStateObserver(
    private val sdkInstance: SdkInstance
) : SdkTrackingStateObserver {

    private val tag = "SDKDebugger_2.2.0DebuggerStateObserver"

    override fun onStateChange(data: SdkTrackingStateData) {
        try {
            sdkInstance.logger.log { "$tag onStateChange() : " }
            // Only SDK_DE_INITIALISED leads to any work; every other state goes to the no-op
            // branch.
            when (data.state) {
                SdkTrackingState.SDK_DE_INITIALISED -> {
                    // The dispatch kind is fixed here to SUBMIT_RUNNABLE with empty task data, so
                    // of the four branches below only the submitRunnable one is reached.
                    val type = TaskType.SUBMIT_RUNNABLE
                    val taskData: TaskData = TaskData.EmptyTaskData()
                    // When async handling is not requested, removal runs on the caller's thread
                    // and finishes before onStateChange returns.
                    if (!data.shouldHandleAsync) {
                        deInitialise()
                    } else {
                        // Dispatch the de-initialisation according to the task type
                        when (type) {
                            TaskType.SUBMIT_JOB -> {
                                val jobData = taskData as TaskData.JobTaskData
                                sdkInstance.taskHandler.submit(
                                    Job(jobData.jobTag, jobData.isSingleInstanceJob) { deInitialise() }
                                )
                            }
                            TaskType.SUBMIT_RUNNABLE -> {
                                sdkInstance.taskHandler.submitRunnable { deInitialise() }
                            }
                            TaskType.EXECUTE_JOB -> {
                                val jobData = taskData as TaskData.JobTaskData
                                sdkInstance.taskHandler.execute(
                                    Job(jobData.jobTag, jobData.isSingleInstanceJob) { deInitialise() }
                                )
                            }
                            TaskType.EXECUTE_RUNNABLE -> {
                                sdkInstance.taskHandler.executeRunnable { deInitialise() }
                            }
                        }
                    }
                }
                else -> Unit
            }
        } catch (t: Throwable) {
            // The throwable is logged at level 1 and swallowed, so a failure here does not reach
            // whoever delivered the state change.
            sdkInstance.logger.log(1, t) { "$tag onStateChange() : " }
        }
    }

    private fun deInitialise() {
        try {
            sdkInstance.logger.log { "$tag deInitialise(): " }
            // The key is this SdkInstance's instanceId, so only this instance's entry is asked to
            // be removed.
            DebuggerInstanceProvider.removeInstance(sdkInstance.instanceMeta.instanceId)
        } catch (t: Throwable) {
            // This needs its own catch because a dispatched runnable runs outside onStateChange's
            // try block.
            sdkInstance.logger.log(1, t) { "$tag deInitialise() : " }
        }
    }
}
