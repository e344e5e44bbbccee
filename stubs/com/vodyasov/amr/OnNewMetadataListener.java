// Stand-in for the stream-metadata library (com.vodyasov.amr), which Maven Central does not serve:
// only what this app calls.
package com.vodyasov.amr;

import java.util.List;

public interface OnNewMetadataListener {

    void onNewHeaders(String streamUrl, List<String> icyNames, List<String> icyDescriptions, List<String> icyGenres,
                      List<String> icyBitrates, List<String> icyUrls);

    void onNewStreamTitle(String streamUrl, String streamTitle);
}
