/*
 * TV channel list. It passes the label "TV CHANNEL" plus the data manager's TV list handle and TV
 * hide filter to the ChannelListAdapter base.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.content.Context;

import com.fenlavo.T1Honeycomb.core.DataManager;

public class TVChannelListAdapter extends ChannelListAdapter
{
    public TVChannelListAdapter(Context context) {

        super(context, "TV CHANNEL", DataManager.getInstance().getChannelList().getTVListHandle(),
                DataManager.getInstance().getChannelList().getTVListHideFilter());
    }
}
