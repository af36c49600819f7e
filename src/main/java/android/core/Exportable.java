/*
 * Contract for objects that report whether they can be exported and whether they already are.
 */
package android.core;

public interface Exportable {

    boolean canExport();

    boolean isExported();
}
