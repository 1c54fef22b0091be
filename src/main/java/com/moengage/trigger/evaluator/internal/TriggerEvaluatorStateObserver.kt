/*
 * Clears the trigger evaluator's stored state for one SDK instance when that instance is
 * de-initialised. onStateChange ignores every state except SDK_DE_INITIALISED. It then runs
 * deInitialise directly or passes it to the task handler, depending on data.shouldHandleAsync.
 * deInitialise removes this instance's id from TriggerEvaluatorInstanceProvider. Both methods log
 * any Throwable instead of letting it escape.
 */
package com.moengage.trigger.evaluator.internal

import android.content.Context
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.model.TaskData
import com.moengage.core.internal.notifier.model.TaskType
import com.moengage.core.internal.notifier.state.SdkTrackingState
import com.moengage.core.internal.notifier.state.SdkTrackingStateData
import com.moengage.core.internal.notifier.state.SdkTrackingStateObserver

/**
 * Only the sdkInstance argument is kept as a field; the logger, task handler and instance meta all
 * come from it.
 */
internal class TriggerEvaluatorStateObserver(
    context: Context,
    private val sdkInstance: SdkInstance
) : SdkTrackingStateObserver {

    private val tag = "TriggerEvaluator_2.3.1_TriggerEvaluatorStateObserver"

    override fun onStateChange(data: SdkTrackingStateData) {
        try {
            sdkInstance.logger.log { "$tag onStateChange() : " }

            // Other tracking states need no cleanup and fall through to Unit.
            when (data.state) {
                SdkTrackingState.SDK_DE_INITIALISED -> {
                    // With type set to SUBMIT_RUNNABLE and taskData empty, the async path always
                    // ends in submitRunnable.
                    val type = TaskType.SUBMIT_RUNNABLE
                    val taskData: TaskData = TaskData.EmptyTaskData()
                    // For a synchronous request, the provider entry is gone by the time this call
                    // returns. For an async one, it is removed later, on the task handler.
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
            // Catching here keeps an exception thrown while handling one state change from
            // breaking the caller's notification loop.
            sdkInstance.logger.log(1, t) { "$tag onStateChange(): " }
        }
    }

    private fun deInitialise() {
        try {
            sdkInstance.logger.log { "$tag deInitialise(): " }
            // Removal is keyed on instanceMeta.instanceId, so other SDK instances in the same
            // provider are not targeted.
            TriggerEvaluatorInstanceProvider.removeInstance(sdkInstance.instanceMeta.instanceId)
        } catch (t: Throwable) {
            // A submitted runnable runs after onStateChange has returned, so its failures are
            // caught and logged here instead.
            sdkInstance.logger.log(1, t) { "$tag deInitialise() : " }
        }
    }
}
