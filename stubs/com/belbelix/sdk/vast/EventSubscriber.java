/* Stand-in of the belbelix SDK's VAST part (not in this repository): what EventManager delivers events to. */
package com.belbelix.sdk.vast;

import android.content.Context;
import android.os.Bundle;

public interface EventSubscriber {
	void onReceive(Context context, String action, Bundle data);
}
