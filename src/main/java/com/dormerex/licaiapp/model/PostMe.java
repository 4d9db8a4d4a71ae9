package com.dormerex.licaiapp.model;

/**
 * Row of replymepostlist ("评论我的").
 */
public class PostMe extends Post {
}
