package p4;

/**
 * Names of the measuring systems as the export writes them: "metric" becomes "Metric".
 */
public class UnitConverter {
    public static String getMeasuringSystemName(String measuringSystem) {
        if (measuringSystem.isEmpty()) {
            return measuringSystem;
        }
        return measuringSystem.substring(0, 1).toUpperCase() + measuringSystem.substring(1).toLowerCase();
    }
}
