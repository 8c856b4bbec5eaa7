/*
 * Declares a source of server map overlays (areas, tags, records) for a bounding box: load
 * requests a fetch, listeners hear when it finishes or fails, and the current lists and error are
 * read back afterwards.
 */
package com.ixdatia.common.data;

import com.ixdatia.common.model.AreaInfo;
import com.ixdatia.common.model.BoundingBox;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.TagInfo;

import java.util.List;

public interface ServerOverlaysService {

	/**
	 * Bit flags for load that combine with OR, so 0x0001 | 0x0004 = 5 requests areas and records.
	 */
	int LOAD_FLAG_AREAS = 0x0001;
	int LOAD_FLAG_TAGS = 0x0002;
	int LOAD_FLAG_RECORDS = 0x0004;

	interface OnServerOverlaysListener {
		void onServerOverlaysLoaded();
	}

	Object syncRoot();

	void addServerOverlaysListener(OnServerOverlaysListener listener);
	void removeServerOverlaysListener(OnServerOverlaysListener listener);

	void setToken(String token);
	void load(int load_flags, BoundingBox bounding_box);
	void resetOverlays();

	BoundingBox getBoundingBox();
	List<AreaInfo> getCurrentAreas();
	List<TagInfo> getCurrentTags();
	List<RecordInfo> getCurrentRecords();
	Throwable getCurrentError();
	boolean needReportCurrentError(); // return false if error is processed as no result

}
