package com.dormerex.licaiapp.model;

/**
 * Row of atmetopiclist ("提到我的").
 */
public class AtMe extends Post {
}
