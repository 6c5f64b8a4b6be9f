/*
 * Commit result: a status number plus a preview URL read from the key fdURL.
 */
package com.android.yinweidao.http.data;

import com.google.gson.annotations.SerializedName;

public class CommitJob extends BaseData {

	public int status;

	@SerializedName("fdURL")
	public String preview;
}
