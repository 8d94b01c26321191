/*
 * Shows AllCitizenModel entries as rows with name, sex, voter id, age and polling station. Tapping
 * a row counts the rows in the local SQLite citizen table. At five or more it shows the
 * not_Add_citizen popup; otherwise it opens AddCitizenActivity with type "1" and the tapped model
 * under "data". The helper is created on each bind, while the database, cursor and id-list fields
 * are shared by every row's listener and refilled on each tap.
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
import com.app.gotv.model.AllCitizenModel;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.viewholder.HomeAdapterViewHolder2;

import java.util.ArrayList;

public class HomeAdapter2 extends RecyclerView.Adapter<HomeAdapterViewHolder2> {

    /**
     * context and  activity data
     */
    private Context context;
    private ArrayList<AllCitizenModel> modelArrayList;
    /**
     * Shared by all rows. A tap uses whichever helper the latest bind created, all built from the
     * same context.
     */
    SQLiteDatabase SQLITEDATABASE;
    SQLiteHelper SQLITEHELPER;
    Cursor cursor;

    /**
     * Refilled on every tap with one value per stored citizen row. Only its size decides the
     * outcome.
     */
    ArrayList<String> mVoterIdList = new ArrayList<>();

    public HomeAdapter2(Context context, ArrayList<AllCitizenModel> modelArrayList) {

        this.context = context;
        this.modelArrayList = modelArrayList;


    }

    @NonNull
    @Override
    public HomeAdapterViewHolder2 onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new HomeAdapterViewHolder2(LayoutInflater.from(viewGroup.getContext()),
                viewGroup, context);
    }


    @Override
    public void onBindViewHolder(@NonNull HomeAdapterViewHolder2 holder, int position) {

        final AllCitizenModel model = modelArrayList.get(position);

        // A new helper is created on each bind and stored in the shared field.
        SQLITEHELPER = new SQLiteHelper(context);

        String strFullName = model.getName();
        String strStation = model.getPolling_station();
        String strSex = model.getSex();
        String voterId = model.getVoter_id();
        int age = model.getAge();

        holder.tvFullName.setText("" + strFullName);
        holder.tvSex.setText("" + strSex);
        holder.tvVoterId.setText("" + voterId);
        holder.tvAge.setText("" + age);
        holder.tvPollingStation.setText("" + strStation);

        holder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The database is opened only for the duration of the tap and closed once the
                // cursor has been read.
                SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

                String query = "SELECT * FROM citizen";

                cursor = SQLITEDATABASE.rawQuery(query, null);

                mVoterIdList.clear();
                // moveToFirst returns false on an empty table, leaving the list empty with a size
                // of 0.
                if (cursor.moveToFirst()) {
                    do {
                        mVoterIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENT_ID)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                SQLITEDATABASE.close();

                Log.e("size", "" + mVoterIdList.size());


                // Four stored rows still open the form; the fifth stored row makes every later tap
                // show the popup.
                if (mVoterIdList.size() >= 5) {
                    AppUtil.showCommonPopup(context,
                            context.getResources().getString(R.string.not_Add_citizen));
                } else {


                    AllCitizenModel strsi = modelArrayList.get(position);

                    Intent intent = new Intent(context, AddCitizenActivity.class);
                    intent.putExtra("type", "1");
                    // This putExtra overload needs AllCitizenModel to be Parcelable or
                    // Serializable; the receiver reads it back under "data".
                    intent.putExtra("data", strsi);
                    context.startActivity(intent);

                }


            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the model list.
        return modelArrayList.size();
    }

}
