/*
 * Adapts a list of programmes for a list view. Building and filling each row is handed to a core
 * adapter, and this class then restyles the row it gets back. The constructor looks up the row
 * layout and highlight drawable by name. It puts the context, this adapter, the programme list and
 * a date-separator formatter into a parameter object and builds the core from it. In getView,
 * position 0 is styled as the current programme with a highlight background, and every other row
 * is styled as a following programme with no background.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenlavo.T1Honeycomb.core.CoreAccessible;
import com.fenlavo.T1Honeycomb.core.EpgListAdapterCore;
import com.fenlavo.t1data.Program;

import java.util.List;

import kr.co.brivivex.tivizen.DvbtEuWifi.skin.CustomStyleManager;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.DvbTNowFormatter;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class EpgListAdapter extends ArrayAdapter<Program> implements CoreAccessible
{
    private final String TAG = "tivizen DVB-T";
    /**
     * Drawable id looked up once in the constructor and used only as the background of row 0.
     */
    private int list_01_hl_now;
    private EpgListAdapterCore core;


    public EpgListAdapter(Context context, List<Program> programList)
    {
        // The same programList instance goes to both the superclass and the core parameter, so
        // both work on one list of entries.
        super(context, ResourceFinder.getInstance().findResourceId("layout", "epg_list_item"), programList);

        UniLog.FUNCTION_START(TAG);

        list_01_hl_now = ResourceFinder.getInstance().findResourceId("drawable", "list_01_hl_now");

        EpgListAdapterCore.Parameter param = new EpgListAdapterCore.Parameter();

        param.dateSeparatorFormatter    = DvbTNowFormatter.newInstance();
        param.context = context;
        param.parentAdapter = this;
        param.programList = programList;

        core = new EpgListAdapterCore(param);

        UniLog.FUNCTION_RETURN(TAG);

    }

    @Override
    public Object getCore() {
        return core;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        EpgListAdapterCore.GetViewRes res = core.getView(position, convertView, parent);

        // When the core returns no result, the error is logged and getView returns null instead of
        // a row.
        if(res == null) {
            UniLog.e(TAG, "core getView() returns null");
            return null;
        }


        if(position == 0) {
            // 현재 시간 행
            CustomStyleManager.ApplyEpgDateSplitter(res.holder.text_EpgListDateSeparator);
            // Row 0 uses the "present" styles for start time, programme and synopsis, while later
            // rows use the "follow" styles. The date separator uses one style in both branches.
            CustomStyleManager.ApplyEpgStartTimePresent(res.holder.text_EpgListStart);
            CustomStyleManager.ApplyEpgProgramPresent(res.holder.text_EpgListEvent);
            CustomStyleManager.ApplyEpgSynopsisPresent(res.holder.text_EpgListSynopsis);

            res.viewListItem.setBackgroundResource(list_01_hl_now);
        }
        else {
            // 현재 시간 이후 행
            CustomStyleManager.ApplyEpgDateSplitter(res.holder.text_EpgListDateSeparator);
            CustomStyleManager.ApplyEpgStartTimeFollow(res.holder.text_EpgListStart);
            CustomStyleManager.ApplyEpgProgramFollow(res.holder.text_EpgListEvent);
            CustomStyleManager.ApplyEpgSynopsisFollow(res.holder.text_EpgListSynopsis);

            // Setting the background to 0 clears the highlight on a recycled view that was last
            // used for row 0.
            res.viewListItem.setBackgroundResource(0);
        }

        return res.viewListItem;
    }
}
