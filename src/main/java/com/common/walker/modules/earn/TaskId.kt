/*
 * Lists the task kinds. Each one pairs the numeric code used for lookup with a name string and the
 * icon resource that TaskAdapter draws for the row.
 */
package com.common.walker.modules.earn

import com.common.walker.R

/**
 * getTaskId matches on value. No two constants share a value, so a code maps to at most one
 * constant.
 */
enum class TaskId(val value: Int, val idName: String, val drawableId: Int) {
    /**
     * Fallback that getTaskId returns for a code matching no constant. It is shown with the
     * launcher icon.
     */
    UNKNOWN(-1, "unknown", R.mipmap.ic_launcher),
    /**
     * 绑定手机
     */
    BIND_PHONE(10, "bind_phone", R.drawable.ic_normal_task_bind_phone),
    /**
     * 随机金币
     */
    RANDOM_COINS(11, "random_coins", R.mipmap.ic_launcher),
    /**
     * 阶梯提现
     */
    STEP_WITHDRAW_COINS(12, "step_withdraw_coins", R.mipmap.ic_launcher),
    /**
     * 签到
     */
    CHECK_IN(13, "check_in", R.mipmap.ic_launcher),
    /**
     * 新人福利红包
     */
    NEWER_RED_PACKAGE(15, "newer_red_package", R.drawable.ic_normal_task_red_package),
    /**
     * 绑定微信
     */
    BIND_WEIXIN(18, "bind_weixin", R.drawable.ic_normal_task_bind_wechat),
    /**
     * 填写邀请码
     */
    INPUT_INVITE_CODE(23, "input_invite_code", R.drawable.ic_normal_task_input_inviter_code),
    /**
     * 邀请好友
     */
    INVITE_FRIEND(24, "invite_friend", R.drawable.ic_normal_task_invite_friend),
    /**
     * 观看激励视频
     */
    WATCH_VIDEO_AD(26, "watch_video_ad", R.drawable.ic_normal_task_watch_video),
    /**
     * 喝水
     */
    SPORT_DRINK(31, "sport_drink", R.drawable.ic_sport_task_drink),
    /**
     * 游泳
     */
    SPORT_SWIM(33, "sport_swim", R.drawable.ic_sport_task_swim),
    /**
     * 仰卧起坐/俯卧撑
     */
    SPORT_SETUP_PUSHUP(34, "sport_setup_pushup", R.drawable.ic_sport_task_setup_pushup),
    /**
     * 行走
     */
    SPORT_WALK(35, "sport_walk", R.drawable.ic_sport_task_walk),
    /**
     * 跑步
     */
    SPORT_RUN(36, "sport_run", R.drawable.ic_sport_task_run),
    /**
     * 首次提现
     */
    FIRST_TIME_WITHDRAW(40, "first_time_withdraw", R.drawable.ic_normal_task_first_time_withdraw),
    /**
     * 游戏广告
     */
    GAME_AD(46, "game_ad", R.drawable.ic_normal_task_game),
    /**
     * 分享给好友
     */
    SHARE_TO_FRIEND(49, "share_to_friend", R.mipmap.ic_launcher),
    /**
     * 阶段大满贯1/2/3/4/5/6/7
     */
    BREAKTHROUGH1(101, "breakthrough1", R.mipmap.ic_launcher),
    /**
     * The stage constants take the consecutive codes 101 to 107, and all seven use the launcher
     * icon.
     */
    BREAKTHROUGH2(102, "breakthrough2", R.mipmap.ic_launcher),
    BREAKTHROUGH3(103, "breakthrough3", R.mipmap.ic_launcher),
    BREAKTHROUGH4(104, "breakthrough4", R.mipmap.ic_launcher),
    BREAKTHROUGH5(105, "breakthrough5", R.mipmap.ic_launcher),
    BREAKTHROUGH6(106, "breakthrough6", R.mipmap.ic_launcher),
    BREAKTHROUGH7(107, "breakthrough7", R.mipmap.ic_launcher),
    /**
     * 幸运抽卡
     */
    LUCK_DRAW(108, "luck_draw", R.mipmap.ic_launcher),
    /**
     * 试玩
     */
    TRY_PLAY(109, "try_play", R.mipmap.ic_launcher),
    /**
     * MATCH has the highest code, 1000, and uses the launcher icon like the other constants
     * without artwork of their own.
     */
    MATCH(1000, "match", R.mipmap.ic_launcher),
    /**
     * The semicolon ends the constant list. The enum declares no further members.
     */
    ;
}
