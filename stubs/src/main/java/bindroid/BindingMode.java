// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid;

/** ONE_WAY: the view follows the source. TWO_WAY: view edits are also written back to the source. */
public enum BindingMode {
    ONE_WAY,
    TWO_WAY
}
