/* Stand-in for the sign-in service's high-speed capacity record (not served); nothing fills it here. */
package com.cyvolio.common.member;

public class XLHspeedCapacity {
}
