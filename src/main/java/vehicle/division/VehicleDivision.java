/*
 * One selectable division: its key, display name and tick flag, which the dialog in this package
 * reads directly. setChecked and updateChecked both just overwrite the flag.
 */
package vehicle.division;

public class VehicleDivision {

    String key;
    String name;
    boolean checked;

    public VehicleDivision( String key, String name, boolean checked) {
        super();
        this.key = key;
        this.name = name;
        this.checked = checked;
    }

    boolean isChecked() {
        return checked;
    }

    void setChecked(boolean checked) {
        this.checked = checked;
    }

    void updateChecked(boolean checked) {
        this.checked = checked;
    }
}
