package app.tableview.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One curriculum with its counts of relation rows per due bucket (overdue, due in 10, 30, 60 and
 * 90 days), as read by DatabaseHelper.getCurriculumDataList. Passed to the table screen as a
 * Parcelable extra. Fields travel in the fixed order id, name, then the five counts.
 */
public class Curriculum implements Parcelable {

    private final String curriculumId;
    /**
     * curriculam_name, shown as the compliance title.
     */
    private final String compliance;
    private final long overDueCount;
    private final long dueIn10Count;
    private final long dueIn30Count;
    private final long dueIn60Count;
    private final long dueIn90Count;

    public static final Parcelable.Creator<Curriculum> CREATOR = new Parcelable.Creator<Curriculum>() {
        @Override
        public Curriculum createFromParcel(Parcel source) {
            return new Curriculum(source);
        }

        @Override
        public Curriculum[] newArray(int size) {
            return new Curriculum[size];
        }
    };

    public Curriculum(String curriculumId, String compliance, long overDueCount, long dueIn10Count,
                      long dueIn30Count, long dueIn60Count, long dueIn90Count) {
        this.curriculumId = curriculumId;
        this.compliance = compliance;
        this.overDueCount = overDueCount;
        this.dueIn10Count = dueIn10Count;
        this.dueIn30Count = dueIn30Count;
        this.dueIn60Count = dueIn60Count;
        this.dueIn90Count = dueIn90Count;
    }

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    private Curriculum(Parcel in) {
        this.curriculumId = in.readString();
        this.compliance = in.readString();
        this.overDueCount = in.readLong();
        this.dueIn10Count = in.readLong();
        this.dueIn30Count = in.readLong();
        this.dueIn60Count = in.readLong();
        this.dueIn90Count = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.curriculumId);
        dest.writeString(this.compliance);
        dest.writeLong(this.overDueCount);
        dest.writeLong(this.dueIn10Count);
        dest.writeLong(this.dueIn30Count);
        dest.writeLong(this.dueIn60Count);
        dest.writeLong(this.dueIn90Count);
    }

    public String getId() {
        return curriculumId;
    }

    public String getCurriculumId() {
        return curriculumId;
    }

    public String getCompliance() {
        return compliance;
    }

    public long getOverDueCount() {
        return overDueCount;
    }

    public long getDueIn10Count() {
        return dueIn10Count;
    }

    public long getDueIn30Count() {
        return dueIn30Count;
    }

    public long getDueIn60Count() {
        return dueIn60Count;
    }

    public long getDueIn90Count() {
        return dueIn90Count;
    }
}
