package com.dormerex.licaiapp.model;

/**
 * News category; only declared as an element type by Fragment_Info.
 */
public class Cate {
}
