package com.dormerex.licaiapp.model;

/**
 * Thread of get_thread_detail ("data"): the same shape as a thread of the user lists. Passed to
 * ReplyActivity as "Criticism".
 */
public class CircleDetail extends UserCenterInfo {
}
