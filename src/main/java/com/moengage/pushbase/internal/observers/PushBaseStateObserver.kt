/*
 * Reacts to two notifier streams for one SDK instance, app state and SDK tracking state, with each
 * overload chosen by its argument type. Coming to the foreground triggers a
 * notification-permission check through a new PermissionHandler. De-initialisation of the SDK
 * removes this instance's entry from PushBaseInstanceProvider, and all other states are ignored.
 * Each handler either runs the work inline or hands it to the instance's task handler, depending
 * on the data's shouldHandleAsync flag.
 */
package com.moengage.pushbase.internal.observers

import android.content.Context

import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.core.internal.notifier.model.TaskData
import com.moengage.core.internal.notifier.model.TaskType
import com.moengage.core.internal.notifier.state.SdkTrackingState
import com.moengage.core.internal.notifier.state.SdkTrackingStateData
import com.moengage.core.internal.notifier.state.SdkTrackingStateObserver
import com.moengage.pushbase.internal.PushBaseInstanceProvider
import com.moengage.pushbase.internal.permission.PermissionHandler

class PushBaseStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance,
) : AppStateObserver, SdkTrackingStateObserver {

    private val tag = "PushBase_9.5.0_PushBaseStateObserver"

    /**
     * The try covers only the inline work and the act of submitting; when the work is handed to
     * the task handler, exceptions thrown later inside the lambda are not caught here.
     */
    override fun onStateChange(data: AppStateData) {
        try {
            sdkInstance.logger.log {
                "$tag onStateChange() : $data"
            }
            when (data.state) {
                AppState.ON_FOREGROUND -> {
                    // Fixed to SUBMIT_RUNNABLE with empty task data, so the asynchronous path
                    // below goes through taskHandler.submitRunnable, which does not read taskData.
                    val taskType = TaskType.SUBMIT_RUNNABLE
                    val taskData: TaskData = TaskData.EmptyTaskData()
                    // Runs inline unless the data asks for asynchronous handling.
                    if (!data.shouldHandleAsync) {
                        // A fresh PermissionHandler is built for each check; no handler is kept
                        // between events.
                        PermissionHandler(sdkInstance).checkNotificationPermissionState(context)
                    } else {
                        when (taskType) {
                            TaskType.SUBMIT_JOB -> {
                                val jobTaskData = taskData as TaskData.JobTaskData
                                sdkInstance.taskHandler.submit(
                                    Job(jobTaskData.jobTag, jobTaskData.isSingleInstanceJob) {
                                        PermissionHandler(sdkInstance).checkNotificationPermissionState(context)
                                    }
                                )
                            }
                            TaskType.SUBMIT_RUNNABLE -> {
                                sdkInstance.taskHandler.submitRunnable {
                                    PermissionHandler(sdkInstance).checkNotificationPermissionState(context)
                                }
                            }
                            TaskType.EXECUTE_JOB -> {
                                val jobTaskData = taskData as TaskData.JobTaskData
                                sdkInstance.taskHandler.execute(
                                    Job(jobTaskData.jobTag, jobTaskData.isSingleInstanceJob) {
                                        PermissionHandler(sdkInstance).checkNotificationPermissionState(context)
                                    }
                                )
                            }
                            TaskType.EXECUTE_RUNNABLE -> {
                                sdkInstance.taskHandler.executeRunnable {
                                    PermissionHandler(sdkInstance).checkNotificationPermissionState(context)
                                }
                            }
                        }
                    }
                }
                else -> {
                    /* No-op */
                }
            }
        } catch (throwable: Throwable) {
            // Errors are logged at level 1 and not rethrown, so a failure here does not propagate
            // to the notifier that calls this observer.
            sdkInstance.logger.log(1, throwable) {
                "$tag onStateChange() : "
            }
        }
    }

    /**
     * Same inline-or-async structure as the app-state overload, but the action is deInitialise.
     */
    override fun onStateChange(data: SdkTrackingStateData) {
        try {
            sdkInstance.logger.log {
                "$tag onStateChange(): data: $data"
            }
            when (data.state) {
                // Only de-initialisation acts; every other tracking state falls to the no-op
                // branch.
                SdkTrackingState.SDK_DE_INITIALISED -> {
                    // As above, the fixed SUBMIT_RUNNABLE type sends asynchronous handling through
                    // submitRunnable.
                    val taskType = TaskType.SUBMIT_RUNNABLE
                    val taskData: TaskData = TaskData.EmptyTaskData()
                    // Runs inline unless the data asks for asynchronous handling.
                    if (!data.shouldHandleAsync) {
                        deInitialise()
                    } else {
                        when (taskType) {
                            TaskType.SUBMIT_JOB -> {
                                val jobTaskData = taskData as TaskData.JobTaskData
                                sdkInstance.taskHandler.submit(
                                    Job(jobTaskData.jobTag, jobTaskData.isSingleInstanceJob) {
                                        deInitialise()
                                    }
                                )
                            }
                            TaskType.SUBMIT_RUNNABLE -> {
                                sdkInstance.taskHandler.submitRunnable {
                                    deInitialise()
                                }
                            }
                            TaskType.EXECUTE_JOB -> {
                                val jobTaskData = taskData as TaskData.JobTaskData
                                sdkInstance.taskHandler.execute(
                                    Job(jobTaskData.jobTag, jobTaskData.isSingleInstanceJob) {
                                        deInitialise()
                                    }
                                )
                            }
                            TaskType.EXECUTE_RUNNABLE -> {
                                sdkInstance.taskHandler.executeRunnable {
                                    deInitialise()
                                }
                            }
                        }
                    }
                }
                else -> {
                    /* No-op */
                }
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) {
                "$tag onStateChange(): "
            }
        }
    }

    /**
     * Has its own try/catch because on the async path it runs on the task handler, outside the
     * caller's catch, so this is where its failures get logged.
     */
    private fun deInitialise() {
        try {
            sdkInstance.logger.log {
                "$tag deInitialise(): "
            }

            // Removal is keyed by this SDK instance's id from instanceMeta.
            PushBaseInstanceProvider.removeInstance(sdkInstance.instanceMeta.instanceId)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) {
                "$tag deInitialise(): "
            }
        }
    }
}
