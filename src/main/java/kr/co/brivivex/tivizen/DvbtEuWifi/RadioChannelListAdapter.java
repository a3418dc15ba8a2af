/*
 * Radio channel list. It passes the label "RADIO CHANNEL" plus the data manager's radio list
 * handle and radio hide filter to the ChannelListAdapter base.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.content.Context;

import com.fenlavo.T1Honeycomb.core.DataManager;

public class RadioChannelListAdapter extends ChannelListAdapter {

    public RadioChannelListAdapter(Context context) {

        super(context, "RADIO CHANNEL", DataManager.getInstance().getChannelList().getRadioListHandle(),
                DataManager.getInstance().getChannelList().getRadioListHideFilter());
    }
}
