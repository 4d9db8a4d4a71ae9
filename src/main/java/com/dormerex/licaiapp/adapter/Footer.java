/*
 * Plain holder class with one package-visible string field that starts empty.
 */
package com.dormerex.licaiapp.adapter;

public class Footer {
    String value = "";
}
