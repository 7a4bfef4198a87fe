/*
 * Adds no fields and carries only what it inherits from CommonResp.
 */
package com.cyvolio.crystalandroid.bean;

public class MineActivityResp extends CommonResp {
	
}
