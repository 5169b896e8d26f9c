package app.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The schema behind the offline signal store and its request statistics.
 */
public class OfflineSignalDatabase extends SQLiteOpenHelper
{
    public static final String NAME = "offline_signals.db";
    public static final int VERSION = 1;

    public OfflineSignalDatabase(Context context)
    {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // timestamp is the primary key, so the store holds at most one row per timestamp.
        db.execSQL("CREATE TABLE offline_signal_contents (timestamp INTEGER PRIMARY KEY, serialized_proto_data BLOB)");
        db.execSQL("CREATE TABLE offline_signal_statistics (statistic_name TEXT, value INTEGER)");
        // onCreate runs only when the database file is new, so each statistic row is inserted
        // once.
        SignalUtils.insertStatistic(db, "failed_requests");
        SignalUtils.insertStatistic(db, "total_requests");
        SignalUtils.insertStatistic(db, "completed_requests");
        SignalUtils.insertStatistic(db, "last_successful_request_time");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Version 1 is the only schema so far, so there is nothing to migrate.
    }
}
