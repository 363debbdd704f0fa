/*
 * Calls TaskRequestHelper directly, with no screen, against the test backend for a new account in
 * each test. It checks the codes, statuses and coins the backend returns for check-in, catalogue
 * tasks, sport tasks, breakthrough stages, bubbles and step coins. ask turns each callback into a
 * return value by idling the main looper until the reply arrives; claim, sign, signList and status
 * wrap it for each request.
 */
package com.common.walker.modules.earn

import com.common.walker.TestBackend
import com.common.walker.UserInfoManager
import com.common.walker.request.BaseCallback
import com.common.walker.request.ResultData
import com.common.walker.request.TaskRequestHelper
import com.prinotec.cnframework.HBApplication
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import walker.backend.BackendServer
import java.time.LocalDate

/** The backend stand-in's task rules, as the app's requests meet them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HBApplication::class)
class TaskRulesTest {

    private lateinit var user: BackendServer.Account

    @Before
    fun newUser() {
        val token = "rules-${System.nanoTime()}"
        user = TestBackend.server.newUser(token)
        UserInfoManager.token = token
    }

    @After
    fun logout() {
        UserInfoManager.token = ""
    }

    /**
     * A reply that never reaches onResponseSucceed leaves result null, so waitFor fails after its
     * 10 s; refused requests still arrive there, with their code.
     */
    private fun ask(send: (BaseCallback) -> Unit): ResultData {
        var result: ResultData? = null
        // The app's throttle drops a request to the endpoint of one sent less than 10 ms before.
        Thread.sleep(10)
        send(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                result = resultData
            }
        })
        TestBackend.waitFor { result != null }
        return result!!
    }

    private fun claim(id: Int, position: Int? = null, steps: Int? = null) =
        ask { TaskRequestHelper.getCustomTaskDoneCoins(2, id, 0, position, null, steps, null, it) }

    private fun sign(day: Int) = ask { TaskRequestHelper.check(5, 13, day, callback = it) }.code

    private fun signList() = ask { TaskRequestHelper.getCheckList(it) }.data as JSONObject

    private fun status(id: Int, sport: Boolean = false): Int {
        val list = ask { if (sport) TaskRequestHelper.getSportTaskList(it) else TaskRequestHelper.getTaskList(it) }.data as JSONArray
        // Throws if the list has no task with this id.
        return (0 until list.length()).map { list.getJSONObject(it) }.first { it.getInt("id") == id }.getInt("status")
    }

    private fun daysAgo(days: Long) = LocalDate.now().minusDays(days).toString()

    @Test
    fun checkInGoesDayAfterDayOnceADayAndStartsOverAfterAMissedDay() {
        // Trace: day 1 pays 10 and a repeat the same day gets 3001. With yesterday's date the next
        // day is 2, a wrong day gets 3002 and day 2 pays 20, for 30 in all. A two-day gap resets
        // to day 1, and so does the day after a full run of 7.
        assertEquals(0, sign(1))
        assertEquals(3001, sign(1))
        assertEquals(10, user.coins)
        user.fields["sign_date"] = daysAgo(1)
        assertEquals(2, signList().getInt("current_day"))
        assertEquals(3002, sign(3))
        assertEquals(0, sign(2))
        assertEquals(30, user.coins)
        user.fields["sign_date"] = daysAgo(2)
        assertEquals(0, signList().getInt("sign_days"))
        assertEquals(1, signList().getInt("current_day"))
        user.fields["sign_days"] = 7
        user.fields["sign_date"] = daysAgo(1)
        assertEquals(1, signList().getInt("current_day"))
    }

    @Test
    fun catalogueTasksFollowWhatTheUserHasDoneAndAreClaimedOnce() {
        // Task 10 becomes claimable only once a phone is on the account; it pays 300 once, and a
        // second claim gets 3010.
        assertEquals(TaskStatus.TODO.value, status(10))
        user.fields["phone"] = "13800000000"
        assertEquals(TaskStatus.CAN_GET.value, status(10))
        assertEquals(300, (claim(10).data as JSONObject).getInt("incr_coins"))
        assertEquals(TaskStatus.DONE.value, status(10))
        assertEquals(3010, claim(10).code)
        assertEquals(3010, claim(18).code)
        TestBackend.server.newUser("invitee-${System.nanoTime()}").fields["inviter_code"] = user.fields["invitation_code"]
        assertEquals(TaskStatus.CAN_GET.value, status(24))
        assertEquals(0, claim(24).code)
        assertEquals(TaskStatus.TODO.value, status(24))
        // Task 26 is paid five times before it turns DONE and is refused.
        repeat(5) { assertEquals(0, claim(26).code) }
        assertEquals(TaskStatus.DONE.value, status(26))
        assertEquals(3010, claim(26).code)
    }

    @Test
    fun sportRunsItsTimeBeforeItsClaimOnceADay() {
        // The first taskDone starts sport 33; a second one gets 3012, and a claim before its time
        // gets 3010.
        assertEquals(0, ask { TaskRequestHelper.taskDone(2, 33, 1, it) }.code)
        assertEquals(3012, ask { TaskRequestHelper.taskDone(2, 33, 1, it) }.code)
        assertEquals(TaskStatus.WAITING_TODO.value, status(33, sport = true))
        assertEquals(3010, claim(33).code)
        // Backdating the start by 30 minutes makes the claim due, and it pays 100.
        user.fields["sport_started_33"] = System.currentTimeMillis() - 30 * 60_000
        assertEquals(TaskStatus.CAN_GET.value, status(33, sport = true))
        assertEquals(0, claim(33).code)
        assertEquals(TaskStatus.DONE.value, status(33, sport = true))
        assertEquals(100, user.coins)
    }

    @Test
    fun breakthroughStagesArePlayedInOrderAndStartOverTheNextDay() {
        // Stage 102 is refused with 3020 until 101 is played; a stages value dated yesterday
        // counts as a new day, so 102 is refused again.
        assertEquals(3020, claim(102).code)
        assertEquals(0, claim(101).code)
        val stages = ask { TaskRequestHelper.getBreakthroughList(it) }.data as JSONArray
        assertEquals(listOf(0, 1, 2), (0..2).map { stages.getJSONObject(it).getInt("status") })
        user.fields["stages"] = daysAgo(1) + ":1"
        assertEquals(3020, claim(102).code)
        assertEquals(0, claim(101).code)
    }

    @Test
    fun bubblesGoOnceClaimedAndStepCoinsArePricedByTheStepRate() {
        val bubbles = ask { TaskRequestHelper.getRandomCoinsInfo(it) }.data as JSONArray
        assertEquals(4, bubbles.length())
        // Position 1 claims the first bubble in the list and pays its coins; a claimed or absent
        // position gets 3030.
        assertEquals(bubbles.getJSONObject(0).getInt("coins"), (claim(11, position = 1).data as JSONObject).getInt("incr_coins"))
        assertEquals(3, (ask { TaskRequestHelper.getRandomCoinsInfo(it) }.data as JSONArray).length())
        assertEquals(3030, claim(11, position = 1).code)
        assertEquals(3030, claim(11, position = 5).code)
        // 1010 steps pay 50 coins, in line with 3000 giving 150 and 5000 giving 250 in
        // HomeJobsTest; zero steps get 3040.
        assertEquals(50, (claim(12, steps = 1010).data as JSONObject).getInt("incr_coins"))
        assertEquals(3040, claim(12, steps = 0).code)
    }
}
