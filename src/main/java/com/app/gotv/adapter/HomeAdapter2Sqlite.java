/*
 * Shows citizen rows from six parallel string lists indexed by position. mIdList sets the row
 * count, so the other five lists must be at least as long. On a tap, the adapter reads every row
 * of the local citizen table, collecting the inc_id column into mTestingVoter and the
 * KEY_INCIDENCE_LIST text into mList. It counts the stored entries that have no referrer. If that
 * count is five or more it shows the not_Add_citizen popup; otherwise it starts AddCitizenActivity
 * with type "2" and the tapped row's fields. Whether the row's voter id matches a stored inc_id
 * decides whether that id is sent as "voterid" or as "isnew".
 */
package com.app.gotv.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.activity.AddCitizenActivity;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.viewholder.HomeAdapterViewHolder2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeAdapter2Sqlite extends RecyclerView.Adapter<HomeAdapterViewHolder2> {

    /**
     * context and  activity data
     */
    private Context context;
    /**
     * Together with the next five lists, indexed in step: entry i of each list describes row i.
     */
    private ArrayList<String> mIdList;
    private ArrayList<String> mStationList;
    private ArrayList<String> mVoterIdList;
    private ArrayList<String> mNameList;
    private ArrayList<String> mAgeList;
    private ArrayList<String> mSexList;
    /**
     * Shared by bind and by every row's click listener. Each use replaces them before reading.
     */
    SQLiteDatabase SQLITEDATABASE;
    SQLiteHelper SQLITEHELPER;
    Cursor cursor;
    /**
     * Count from the most recent tap of stored entries without a referrer, compared against the
     * limit of 5.
     */
    int total = 0;

    /**
     * The JSON texts of all stored rows, one per row, refilled on each tap.
     */
    ArrayList<String> mList = new ArrayList<>();
    /**
     * The inc_id values of all stored rows, checked against the tapped row's voter id.
     */
    ArrayList<String> mTestingVoter = new ArrayList<>();


    public HomeAdapter2Sqlite(Context context, ArrayList<String> mIdList,
                              ArrayList<String> mStationList,
                              ArrayList<String> mVoterIdList,
                              ArrayList<String> mNameList,
                              ArrayList<String> mAgeList,
                              ArrayList<String> mSexList) {

        this.context = context;
        this.mIdList = mIdList;
        this.mStationList = mStationList;
        this.mVoterIdList = mVoterIdList;
        this.mNameList = mNameList;
        this.mAgeList = mAgeList;
        this.mSexList = mSexList;

    }

    @NonNull
    @Override
    public HomeAdapterViewHolder2 onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new HomeAdapterViewHolder2(LayoutInflater.from(viewGroup.getContext()),
                viewGroup, context);
    }


    @Override
    public void onBindViewHolder(@NonNull HomeAdapterViewHolder2 holder, int position) {

        // A writable database is opened and closed on every bind, and the handles are replaced
        // again when a row is tapped.
        SQLITEHELPER = new SQLiteHelper(context);
        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
        SQLITEDATABASE.close();


        Log.e("NamesssMain", mNameList.get(position));
        String strFullName = mNameList.get(position);
        String strStation = mStationList.get(position);

        String strSex = mSexList.get(position);
        // "M" or "m" shows Male; any other value, including an empty string, shows Female.
        if (strSex.equalsIgnoreCase("M")) {
            holder.tvSex.setText("Male");
        } else {
            holder.tvSex.setText("Female");
        }


        String voterId = mVoterIdList.get(position);
        String age = mAgeList.get(position);

        holder.tvFullName.setText("" + strFullName);


        holder.tvVoterId.setText("" + voterId);
        holder.tvAge.setText("" + age);
        holder.tvPollingStation.setText("" + strStation);

        holder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Any database error here is swallowed. If it happens before the two lists are
                // cleared, they keep the values from the previous tap.
                try {
                    SQLITEHELPER = new SQLiteHelper(context);
                    SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

                    String query = "SELECT * FROM citizen";

                    cursor = SQLITEDATABASE.rawQuery(query, null);
                    mTestingVoter.clear();
                    mList.clear();

                    if (cursor.moveToFirst()) {
                        do {

                            mTestingVoter.add(cursor.getString(cursor.getColumnIndex("inc_id")));

                            mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));


                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    SQLITEDATABASE.close();
                } catch (Exception e) {

                }


                try {
                    // mList.toString() joins the values as "[a, b]". This parses as a JSON array
                    // only when each stored value is JSON object text; two rows of {"x":1} give
                    // [{"x":1}, {"x":1}]. total starts from 0 on each tap, also when parsing
                    // fails.
                    total = 0;
                    JSONArray jsonArrays = new JSONArray(mList.toString());
                    Log.e("Listys", "" + jsonArrays);

                    // count the saved entries that were not referred by anyone
                    for (int i = 0; i < jsonArrays.length(); i++) {

                        // getJSONObject throws for an element that is not an object. That ends the
                        // loop with total holding the count reached so far.
                        JSONObject ob = jsonArrays.getJSONObject(i);

                        Log.e("obs", "" + ob);


                        // An entry counts when referred_by is absent or its text is "null" in any
                        // case; optString also turns a JSON null into "null". For example, {} and
                        // {"referred_by":null} each add one, while {"referred_by":"a1"} adds
                        // nothing.
                        if (ob.has("referred_by")) {

                            String refByStr = ob.optString("referred_by");
                            if (!refByStr.equalsIgnoreCase("null")) {
                                Log.e("total", "" + total);
                            } else {
                                total++;
                            }


                        } else {
                            total++;
                        }


                    }

                } catch (Exception e) {

                }

                Log.e("total", "" + total);

                // With four unreferred entries the form still opens; from five onward every tap
                // shows the popup.
                if (total >= 5) {
                    AppUtil.showCommonPopup(context,
                            context.getResources().getString(R.string.not_Add_citizen));
                } else {

                    // On a match the voter id is sent as "isnew" with an empty "voterid". For
                    // example, stored inc_id "V12" and row voter id "V12" give voterid "" and
                    // isnew "V12".
                    if (mTestingVoter.contains(mVoterIdList.get(position))) {
                        Intent intent = new Intent(context, AddCitizenActivity.class);
                        intent.putExtra("type", "2");
                        intent.putExtra("id", mIdList.get(position));
                        intent.putExtra("name", mNameList.get(position));
                        intent.putExtra("sex", mSexList.get(position));
                        intent.putExtra("voterid", "");
                        intent.putExtra("age", mAgeList.get(position));
                        intent.putExtra("isnew", mVoterIdList.get(position));
                        context.startActivity(intent);

                    } else {
                        // With no match the voter id is sent as "voterid" and "isnew" is empty.
                        Intent intent = new Intent(context, AddCitizenActivity.class);
                        intent.putExtra("type", "2");
                        intent.putExtra("id", mIdList.get(position));
                        intent.putExtra("name", mNameList.get(position));
                        intent.putExtra("sex", mSexList.get(position));
                        intent.putExtra("voterid", mVoterIdList.get(position));
                        intent.putExtra("age", mAgeList.get(position));
                        intent.putExtra("voterid", mVoterIdList.get(position));
                        intent.putExtra("isnew", "");
                        context.startActivity(intent);

                    }


                }


            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from mIdList alone.
        return mIdList.size();
    }

}
