/*
 * Declares an abstract class with no fields or methods.
 */
package epic.mychart.android.library.medications;

public abstract class MedicationsBase2 {
}
