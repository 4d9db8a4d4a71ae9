package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social service's SocializeEntity, written for this project: it does
 * nothing but let the code run. The shared content a post listener is told about; it holds
 * nothing.
 */
public class SocializeEntity {
}
