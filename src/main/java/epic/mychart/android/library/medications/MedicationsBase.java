/*
 * Declares an empty abstract base type in the medications package.
 */
package epic.mychart.android.library.medications;

public abstract class MedicationsBase {

}
