/*
 * Lists the user's own stations, read from MyStations_Preference, in a vertical list. The add icon
 * opens a dialog whose save stores a new station with a title and stream link and then reloads the
 * list. Each row's delete icon asks for confirmation, then removes the station from the preference
 * and from the shown list. Tapping a row hands the list and index to HomeActivityNew to play, and
 * the back icon pops the back stack and hides the host's frame.
 */
package Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.CurrentPlayListBean;
import app.util.MyStations_Preference;

import com.radio.maghreb.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import stw.bachataradio21.HomeActivityNew;

public class Fragment_My_Stations extends Fragment {

    RecyclerView recyclerView;
    FragmentActivity mactivity;
    /**
     * Replaced by SetList. The adapter holds this same object, so deletions through the adapter
     * change it too, and row taps pass the current list.
     */
    List<CurrentPlayListBean> list_stations;
    StationsListAdapter adapter;
    AVLoadingIndicatorView avLoadingIndicatorView;
    RelativeLayout relative;
    LinearLayoutManager linearLayoutManager;
    ImageView iv_add, iv_back;
    TextView tv_title;

    String QUERY = "";
    private boolean isTapSelected;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity; click handlers
        // further cast it to HomeActivityNew.
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_stations, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        iv_add = (ImageView) view.findViewById(R.id.iv_add);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        // Starts empty until SetList runs in onActivityCreated.
        list_stations = new ArrayList<>();


        // Pops this fragment off the back stack first, then asks the host to hide the frame that
        // held it.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivityNew) mactivity).getSupportFragmentManager().popBackStack();
                ((HomeActivityNew) mactivity).SetFrameVisible(false);
            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialoge();
            }
        });

        linearLayoutManager = new LinearLayoutManager(mactivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that item changes do not change its own size.
        recyclerView.setHasFixedSize(true);

        return view;
    }

    /**
     * A title-less dialog that ignores outside touches. Save acts only when both fields are
     * non-empty and otherwise leaves the dialog open. The check does not trim, so a name of only
     * spaces passes. The image is stored as an empty string because rows here show a fixed icon.
     */
    public void ShowDialoge() {
        final Dialog dialog = new Dialog(mactivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.my_stations_fragment);
        TextView tv_save = (TextView) dialog.findViewById(R.id.tv_save);
        final EditText et_station_name = (EditText) dialog.findViewById(R.id.et_station_name);
        final EditText et_stream_url = (EditText) dialog.findViewById(R.id.et_stream_url);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!et_station_name.getText().toString().isEmpty() && !et_stream_url.getText().toString().isEmpty()) {
                    CurrentPlayListBean model = new CurrentPlayListBean();
                    model.setTitle(et_station_name.getText().toString());
                    model.setLink(et_stream_url.getText().toString());
                    model.setImage("");
                    MyStations_Preference.getInstance(mactivity).addStation(mactivity,model);
                    // Re-reads the stored stations so the new one appears, building a new adapter.
                    SetList();
                    dialog.dismiss();
                }

            }
        });

        dialog.show();

    }

    /**
     * Finds the SearchView's inner text field by its support-library id and sets the hint and text
     * to white at 16 (sp, the TextView default unit).
     */
    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) viewGroup.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setTextSize(16);
        searchAutoComplete.setTextColor(Color.WHITE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads here because relative and recyclerView are bound by this point.
        SetList();
    }

    /**
     * Null and empty both show the empty-state panel; otherwise the panel is hidden and the list
     * is rebuilt from the freshly read stations.
     */
    public void SetList() {
        list_stations = MyStations_Preference.getInstance(mactivity).getStations(mactivity);
        if (list_stations == null) {
            relative.setVisibility(View.VISIBLE);
        } else if (list_stations.isEmpty()) {
            relative.setVisibility(View.VISIBLE);
        } else {
            relative.setVisibility(View.GONE);
            SetMyStationsList();
        }
    }

    public void SetMyStationsList() {
        StationsListAdapter adapter = new StationsListAdapter(list_stations);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        List<CurrentPlayListBean> list;

        StationsListAdapter(List<CurrentPlayListBean> list_stations) {
            // Keeps the caller's list without copying, so removals here also change the fragment's
            // list_stations.
            list = list_stations;
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recording_list_row, parent, false);
            return new StationViewHolder(view);
        }

        String colors[] = {"#74AFAD", "#D9853B", "#ECECEA", "#000000", "#E9E581", "#A2AB58", "#404040", "#F2AE72", "#8C4646", "#D96459", "#BFAF80", "#59323C", "#EEAA7B", "#E7DFDD", "#6D7993"};

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
                holder.tv_station_name.setText(list.get(position).getTitle());
                // Every row shows the same grey icon regardless of the stored image.
                holder.iv_station.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.app_icon_grey));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_station_name;
            ImageView iv_station, iv_delete;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_station_name = (TextView) itemView.findViewById(R.id.tv_station_name);
                iv_station = (ImageView) itemView.findViewById(R.id.iv_ProfilePic);
                iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same handoff as the favourites grid: the list with the tapped index,
                        // record control shown, seek bar hidden.
                        int position = getAdapterPosition();

                        ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                        ((HomeActivityNew) mactivity).SetRecordVisible(true);
                        ((HomeActivityNew) mactivity).ShowSeekBar(false);
                        isTapSelected = true;

                    }
                });

                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        CurrentPlayListBean bean = list.get(pos);
                        // The position is fixed at tap time and used later, when the user
                        // confirms.
                        showDialogForDelete(pos);

                    }
                });

            }
        }



        /**
         * YES removes the station from the preference using the bean at pos, then from the list.
         * This order matters, because list.get(pos) must run before list.remove(pos). For example,
         * with three stations, confirming at pos 1 leaves two, and removing the last station shows
         * the empty-state panel. NO only cancels the dialog.
         */
        private void showDialogForDelete(final int pos) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mactivity);
            alertDialog.setTitle("Confirm Delete...");
            alertDialog.setMessage("Are you sure, do you want delete this file?");
            alertDialog.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MyStations_Preference.getInstance(mactivity).removeStation(mactivity,list.get(pos));
                            list.remove(pos);
                            notifyDataSetChanged();
                            if (list.isEmpty()) relative.setVisibility(View.VISIBLE);
                        }
                    });
            alertDialog.setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        }

    }
}
