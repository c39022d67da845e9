// Stand-in for the Umeng update SDK: the new version's details, which a check with no update does not give.
package com.umeng.update;

public class UpdateResponse {
}
