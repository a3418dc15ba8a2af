/*
 * Shows recorded files in a list. The record-file list from the data manager singleton is the data
 * for both the superclass and the core adapter. The constructor looks up every drawable id by name
 * once and builds the core with a time-info formatter. For each row, getView lets the core bind
 * the data and report flags. It then picks the type icon from isAudioFile, the status icon and
 * text styles from isSelected and the watch or playback flags, and whether the side padding shows
 * from isCurrentlyEditMode. Every branch sets each styled element explicitly, so a recycled row
 * carries nothing over from its previous position.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenlavo.T1Honeycomb.core.CoreAccessible;
import com.fenlavo.T1Honeycomb.core.DataManager;
import com.fenlavo.T1Honeycomb.core.FileListAdapterCore;
import com.fenlavo.t1data.FileProgram;

import kr.co.brivivex.tivizen.DvbtEuWifi.skin.CustomStyleManager;
import kr.co.brivivex.tivizen.DvbtEuWifi.skin.DvbTRecFileTimeInfoFormatter;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class FileListAdapter extends ArrayAdapter<FileProgram> implements CoreAccessible
{
    private final String TAG = "tivizen DVB-T";
    private FileListAdapterCore core;


    /**
     * Status icons: watching and not-watched are used on unselected rows, play and pause on the
     * selected row. The radio and tv ids pick the type icon, and list_01_hl_now is the
     * selected-row background.
     */
    private int icon_file_watching;
    private int icon_file_not_watched;
    private int icon_file_play;
    private int icon_file_pause;
    private int icon_file_radio;
    private int icon_file_tv;
    private int list_01_hl_now;

    public FileListAdapter(Context context)
    {
        // getRecordFileList().getList() is called again for param.fileList. The superclass and the
        // core share one list only if that call returns the same instance each time.
        super(context, ResourceFinder.getInstance().findResourceId("layout", "file_list_item"),
                DataManager.getInstance().getRecordFileList().getList());

        UniLog.FUNCTION_START(TAG);

        ResourceFinder resFinder = ResourceFinder.getInstance();

        icon_file_watching  = resFinder.findResourceId("drawable", "icon_file_watching");
        icon_file_not_watched  = resFinder.findResourceId("drawable", "icon_file_not_watched");
        icon_file_play  = resFinder.findResourceId("drawable", "icon_file_play");
        icon_file_pause  = resFinder.findResourceId("drawable", "icon_file_pause");
        icon_file_radio  = resFinder.findResourceId("drawable", "icon_file_radio");
        icon_file_tv  = resFinder.findResourceId("drawable", "icon_file_tv");
        list_01_hl_now = resFinder.findResourceId("drawable", "list_01_hl_now");

        FileListAdapterCore.Parameter param = new FileListAdapterCore.Parameter();

        param.context = context;
        param.adapter = this;
        param.fileList = DataManager.getInstance().getRecordFileList().getList();
        param.timeInfoFormatter = DvbTRecFileTimeInfoFormatter.newInstance();

        core = new FileListAdapterCore(param);

        UniLog.FUNCTION_RETURN(TAG);

    }

    @Override
    public Object getCore() {
        return core;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FileListAdapterCore.GetViewRes res = core.getView(position, convertView, parent);

        if(res == null) {
            UniLog.e(TAG, "core getView() returns null");
            return null;
        }


        // Audio files get the radio icon and all other files get the TV icon, whether or not the
        // row is selected.
        if(res.isAudioFile) {
            SafeCall.setImageResource(res.holder.img_FileListItemType, icon_file_radio);
        }
        else {
            SafeCall.setImageResource(res.holder.img_FileListItemType, icon_file_tv);
        }



        // isWatchCompleted is tested before isWatched. A file flagged both completed and watched
        // therefore gets the blank icon (id 0), not the watching icon.
        if(!res.isSelected) {
            if(res.isWatchCompleted) {          // 시청 완료 파일은 아이콘 필요 없음, 빈 아이콘으로 로딩
                res.holder.img_FileListStatus.setImageResource(0);
            }
            else if (res.isWatched) {           // 시청 중인 파일은 시청중 아이콘
                res.holder.img_FileListStatus.setImageResource(icon_file_watching);
            }
            else {                              // 시청 경험 없는 파일은 시청 전 아이콘
                res.holder.img_FileListStatus.setImageResource(icon_file_not_watched);
            }



            // 선택되지 않은 항목으로 만들기
            CustomStyleManager.ApplyFileListProgramName(res.holder.text_FileListProgramName);
            CustomStyleManager.ApplyFileListChName(res.holder.text_FileListChannelName);
            CustomStyleManager.ApplyFileListTime(res.holder.text_FileListTimeInfo);

            res.viewListItem.setBackgroundResource(0);
        }
        else {

            // A selected row shows playback state instead of watch progress. isPlaying is tested
            // before isPaused, and a stopped file gets a blank icon.
            if(res.isPlaying) {              // 재생 중이면
                res.holder.img_FileListStatus.setImageResource(icon_file_play);
            }
            else if (res.isPaused) {        // 일시정지면
                res.holder.img_FileListStatus.setImageResource(icon_file_pause);
            }
            else {                          // 정지면 아이콘 없음 (빈칸)
                res.holder.img_FileListStatus.setImageResource(0);
            }


            // 선택된 항목으로 만들기
            CustomStyleManager.ApplyFileListProgramNameSelected(res.holder.text_FileListProgramName);
            CustomStyleManager.ApplyFileListChNameSelected(res.holder.text_FileListChannelName);
            CustomStyleManager.ApplyFileListTimeSelected(res.holder.text_FileListTimeInfo);

            // Only the selected row gets the highlight background. The unselected branch sets 0,
            // so a recycled view loses it.
            res.viewListItem.setBackgroundResource(list_01_hl_now);
        }

        if(res.isCurrentlyEditMode) {           // 일반 모드에서만 좌우 여백 남기기
            // GONE rather than INVISIBLE, so in edit mode the padding frames take up no space in
            // the row.
            SafeCall.setVisibility(res.holder.layFRM_FileListPadding1, View.GONE);
            SafeCall.setVisibility(res.holder.layFRM_FileListPadding2, View.GONE);
        }
        else {
            SafeCall.setVisibility(res.holder.layFRM_FileListPadding1, View.VISIBLE);
            SafeCall.setVisibility(res.holder.layFRM_FileListPadding2, View.VISIBLE);
        }

        return res.viewListItem;
    }
}
