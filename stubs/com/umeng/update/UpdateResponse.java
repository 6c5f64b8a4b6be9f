// Stand-in for com.umeng.update.UpdateResponse of the Umeng update SDK (not available here): what an
// update check found.
package com.umeng.update;

import java.io.Serializable;

public class UpdateResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean hasUpdate = false;
	public String version = null;
	public String updateLog = null;

	public UpdateResponse(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
}
