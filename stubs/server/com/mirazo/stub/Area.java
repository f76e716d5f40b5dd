// Server stand-in (test code, not part of the app): a group of actions and railway paths, with the
// in-memory state they share (kept in the area's own fields). Listed once in Registry.AREAS.
package com.mirazo.stub;

public interface Area {

	/** Registers this area's actions (r.action) and railway paths (r.otn). */
	void register(Registry r);
}
