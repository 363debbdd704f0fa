/*
 * Gives screens one call per server action and hides the split between signed-in and visitor
 * endpoints. Each method that has a visitor twin asks UserInfoManager.isLogin() at the moment of
 * the call and enqueues the matching TaskRequest call; the others always use their single
 * endpoint. Calls run asynchronously through enqueue, and the callback is handed on through
 * RequestManager's main-thread executor. Nothing is parsed here, so callbacks receive the raw
 * body.
 */
package com.common.walker.request

import com.common.walker.UserInfoManager
import retrofit2.Callback
import okhttp3.ResponseBody

object TaskRequestHelper {

    /**
     * Created when the object is first used; this also builds and caches RequestManager.retrofit
     * if nothing has read it yet.
     */
    private val request = RequestManager.retrofit.create(TaskRequest::class.java)

    /**
     * isDouble defaults to 0, and the same four values go to whichever endpoint is chosen.
     */
    fun check(taskType: Int,
              taskId: Int,
              signDay: Int,
              isDouble: Int = 0,
              callback: Callback<ResponseBody>
    ) {
        if (UserInfoManager.isLogin()) {
            request.check(taskType, taskId, signDay, isDouble).enqueue(callback)
        } else {
            request.visitorCheck(taskType, taskId, signDay, isDouble).enqueue(callback)
        }
    }

    /**
     * Has no visitor variant: the same request is sent either way, with an Authorization header
     * only when logged in.
     */
    fun getBreakthroughList(callback: Callback<ResponseBody>) {
        request.getBreakthroughList().enqueue(callback)
    }

    fun getCheckList(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getCheckList().enqueue(callback)
        } else {
            request.getVisitorCheckList().enqueue(callback)
        }
    }

    fun getCoinsInfo(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getCoinsInfo().enqueue(callback)
        } else {
            request.getVisitorCoinsInfo().enqueue(callback)
        }
    }

    /**
     * Callers pass only the values their task type uses; the nulls left by the defaults are not
     * sent.
     */
    fun getCustomTaskDoneCoins(taskType: Int,
                               taskId: Int,
                               isDouble: Int = 0,
                               position: Int? = null,
                               signDay: Int? = null,
                               steps: Int? = null,
                               packageName: String? = null,
                               callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getCustomTaskDoneCoins(
                taskType,
                taskId,
                isDouble,
                position,
                signDay,
                steps,
                packageName
            ).enqueue(callback)
        } else {
            request.getVisitorCustomTaskDoneCoins(
                taskType,
                taskId,
                isDouble,
                position,
                signDay,
                steps,
                packageName
            ).enqueue(callback)
        }
    }

    /**
     * Uses one endpoint for both login states, as do getBreakthroughList, isRedPackageFetched and
     * reportDownloadTaskDone.
     */
    fun getDownloadTaskList(callback: Callback<ResponseBody>) {
        request.getDownloadTaskList().enqueue(callback)
    }

    fun getRandomCoinsInfo(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getRandomCoinsInfo().enqueue(callback)
        } else {
            request.getVisitorRandomCoinsInfo().enqueue(callback)
        }
    }

    /**
     * Called without an argument, so is_sport goes out as the interface default of 0.
     */
    fun getSportTaskList(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getSportTaskList().enqueue(callback)
        } else {
            request.getVisitorSportTaskList().enqueue(callback)
        }
    }

    /**
     * Likewise sends is_sport as 0 on both branches.
     */
    fun getTaskList(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getTaskList().enqueue(callback)
        } else {
            request.getVisitorTaskList().enqueue(callback)
        }
    }

    fun getWXShareInfo(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getWXShareInfo().enqueue(callback)
        } else {
            request.getVisitorWXShareInfo().enqueue(callback)
        }
    }

    fun isCanFetchDrinkCoins(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.isCanFetchDrinkCoins().enqueue(callback)
        } else {
            request.isVisitorCanFetchDrinkCoins().enqueue(callback)
        }
    }

    fun isRedPackageFetched(callback: Callback<ResponseBody>) {
        request.isRedPackageFetched().enqueue(callback)
    }

    fun reportDownloadTaskDone(packageName: String, callback: Callback<ResponseBody>) {
        request.reportDownloadTaskDone(packageName).enqueue(callback)
    }

    /**
     * isSport has no default here, so every caller must choose it.
     */
    fun taskDone(taskType: Int, taskId: Int, isSport: Int, callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.taskDone(
                    taskType,
                    taskId,
                    isSport
            ).enqueue(callback)
        } else {
            request.taskVisitorDone(
                    taskType,
                    taskId,
                    isSport
            ).enqueue(callback)
        }
    }

}
