/*
 * Adds no fields; only CommonResp's return code and description are parsed.
 */
package com.cyvolio.crystalandroid.bean;

public class CrystalIncomeSummaryResp extends CommonResp {

}
