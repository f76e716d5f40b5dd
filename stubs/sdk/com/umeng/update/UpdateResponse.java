// Stand-in for the Umeng update SDK's UpdateResponse (the SDK is not served by any registry): the
// newer version on offer.
package com.umeng.update;

public class UpdateResponse {

    public String version;
    public String updateLog;
    public String path;

    public UpdateResponse(String version, String updateLog, String path) {
        this.version = version;
        this.updateLog = updateLog;
        this.path = path;
    }
}
