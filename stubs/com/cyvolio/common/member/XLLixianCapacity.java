/* Stand-in for the sign-in service's offline-download capacity record (not served); nothing fills it here. */
package com.cyvolio.common.member;

public class XLLixianCapacity {
}
