/*
 * Routes app, user and SDK tracking state changes for one SDK instance to the in-app module's
 * handlers. Each onStateChange overload switches on the event's state and ignores states it does
 * not list. Most work goes through handleStateObserverTask, which runs it on the calling thread or
 * passes it to the instance's task handler, depending on the event's shouldHandleAsync flag.
 * Controllers and triggered handlers are looked up through InAppInstanceProvider using
 * sdkInstance, and de-initialisation removes that instance's entry. The app and tracking overloads
 * catch and log any Throwable; the user overload has no such catch.
 */
package com.moengage.inapp.internal.observers

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.BaseData
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.core.internal.notifier.model.TaskData
import com.moengage.core.internal.notifier.model.TaskType
import com.moengage.core.internal.notifier.state.SdkTrackingState
import com.moengage.core.internal.notifier.state.SdkTrackingStateData
import com.moengage.core.internal.notifier.state.SdkTrackingStateObserver
import com.moengage.core.internal.notifier.state.UserState
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.notifier.state.UserStateObserver
import com.moengage.inapp.internal.InAppInstanceProvider
import com.moengage.inapp.internal.InAppModuleManager
import com.moengage.inapp.internal.usersession.UserSessionChangeHandler

internal class InAppStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance,
) : AppStateObserver, UserStateObserver, SdkTrackingStateObserver {

    private val tag = "InApp_9.9.1_InAppStateObserver"

    /**
     * State change callback for App State Change
     */

    override fun onStateChange(data: AppStateData) {
        // This catch only covers work run on this call; a block queued on the task handler throws
        // later, outside this try.
        try {
            sdkInstance.logger.log {
                "$tag onStateChange() : $data"
            }

            when (data.state) {
                AppState.ON_FOREGROUND -> {
                    // The triggered handler's onAppOpen may be queued, but the controller's
                    // onAppOpen below always runs at once on the calling thread. So in async mode
                    // the controller call can finish before the queued one starts.
                    handleStateObserverTask(data, TaskType.SUBMIT_RUNNABLE) {
                        InAppInstanceProvider
                            .getTriggeredInAppHandlerInstance(context, sdkInstance)
                            .onAppOpen()
                    }

                    InAppInstanceProvider.getControllerForInstance(sdkInstance).onAppOpen(context)
                }
                else -> {}
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag onStateChange() : "
            }
        }
    }

    /**
     * State change callback for User State Change
     */
    override fun onStateChange(data: UserStateData) {
        sdkInstance.logger.log {
            "$tag onStateChange(): data: $data"
        }

        when (data.state) {
            // The job tag and isSingleInstanceJob=false only matter on the async path; a
            // synchronous event runs the block directly.
            UserState.USER_IDENTITY_SET, UserState.USER_UNIQUE_ID_SET, UserState.USER_IDENTITY_UPDATED -> {
                handleStateObserverTask(
                    data,
                    TaskType.EXECUTE_JOB,
                    TaskData.JobTaskData("SYNC_IN_APP_META_TASK", false),
                ) {
                    InAppInstanceProvider.getControllerForInstance(sdkInstance).onUserStateChange(context, data)
                }
            }
            UserState.SESSION_CHANGED -> {
                handleStateObserverTask(
                    data,
                    TaskType.SUBMIT_JOB,
                    TaskData.JobTaskData("HANDLE_SESSION_CHANGE_TASK", false),
                ) {
                    UserSessionChangeHandler().onSessionChanged(context, sdkInstance, data)
                }
            }
            UserState.LOGOUT_STARTED -> {
                handleStateObserverTask(data, TaskType.SUBMIT_RUNNABLE) {
                    InAppInstanceProvider.getControllerForInstance(sdkInstance).onLogout(context)
                }
            }
            // Unlike the other cases, this skips handleStateObserverTask. It always runs
            // synchronously, whatever shouldHandleAsync says, and any exception leaves this method
            // because nothing here catches it.
            UserState.LOGOUT_COMPLETED -> {
                InAppInstanceProvider.getControllerForInstance(sdkInstance).onLogoutComplete(context, data)
            }
            else -> {}
        }
    }

    override fun onStateChange(data: SdkTrackingStateData) {
        try {
            sdkInstance.logger.log {
                "$tag onStateChange(): data: $data"
            }

            // Only initialisation and de-initialisation are acted on; every other tracking state
            // is logged and dropped.
            when (data.state) {
                SdkTrackingState.SDK_INITIALISED -> {
                    onSdkInitialised(data)
                }

                SdkTrackingState.SDK_DE_INITIALISED -> {
                    onSdkDeInitialised(data)
                }

                else -> {}
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag onStateChange(): "
            }
        }
    }

    private fun onSdkInitialised(data: SdkTrackingStateData) {
        sdkInstance.logger.log {
            "$tag onSdkInitialised(): "
        }
        handleStateObserverTask(data, TaskType.SUBMIT_RUNNABLE) {
            // This inner try is needed because a queued block runs after the outer catch in
            // onStateChange has returned. If the triggered handler throws, handleTestInAppSession
            // is skipped for this event.
            try {
                InAppInstanceProvider
                    .getTriggeredInAppHandlerInstance(context, sdkInstance)
                    .onSdkInitialised()
                InAppInstanceProvider.getControllerForInstance(sdkInstance).handleTestInAppSession(context)
            } catch (e: Throwable) {
                sdkInstance.logger.log(LogLevel.ERROR, e) {
                    "$tag onSdkInitialised() : "
                }
            }
        }
    }

    private fun onSdkDeInitialised(data: SdkTrackingStateData) {
        sdkInstance.logger.log {
            "$tag onSdkDeInitialised(): "
        }
        handleStateObserverTask(data, TaskType.SUBMIT_RUNNABLE) {
            // The module-wide cache is cleared only when this flag reads true. The instance's
            // entry is removed in every case, after the cache clear.
            val clearGlobal = data.data.getBoolean("shouldDeInitialiseGlobalInstance")
            if (clearGlobal == true) {
                InAppModuleManager.clearCachedData()
            }
            InAppInstanceProvider.removeInstance(sdkInstance.instanceMeta.instanceId)
        }
    }

    /**
     * Runs [block] right away, or hands it to the task handler as [taskType] when [data] asks for
     * async handling. Job task types expect [taskData] to be a [TaskData.JobTaskData].
     */
    private inline fun handleStateObserverTask(
        data: BaseData,
        taskType: TaskType,
        taskData: TaskData = TaskData.EmptyTaskData(),
        crossinline block: () -> Unit,
    ) {
        // On the synchronous path, taskType and taskData are ignored and the block runs inline on
        // the caller's thread.
        if (!data.shouldHandleAsync) {
            block()
            return
        }
        when (taskType) {
            TaskType.SUBMIT_JOB -> {
                // Both job-type call sites in this class pass a JobTaskData, so the cast holds for
                // them; the default EmptyTaskData would fail here.
                val jobTaskData = taskData as TaskData.JobTaskData
                // The block is wrapped in a Runnable. It must be crossinline because it is invoked
                // inside another lambda, where a non-local return is not allowed.
                val job = Job(jobTaskData.jobTag, jobTaskData.isSingleInstanceJob, Runnable { block() })
                sdkInstance.taskHandler.submit(job)
            }
            TaskType.SUBMIT_RUNNABLE -> {
                // The plain runnable path carries no tag or single-instance flag, so taskData is
                // not read here.
                sdkInstance.taskHandler.submitRunnable(Runnable { block() })
            }
            TaskType.EXECUTE_JOB -> {
                val jobTaskData = taskData as TaskData.JobTaskData
                val job = Job(jobTaskData.jobTag, jobTaskData.isSingleInstanceJob, Runnable { block() })
                sdkInstance.taskHandler.execute(job)
            }
            TaskType.EXECUTE_RUNNABLE -> {
                sdkInstance.taskHandler.executeRunnable(Runnable { block() })
            }
        }
    }
}
