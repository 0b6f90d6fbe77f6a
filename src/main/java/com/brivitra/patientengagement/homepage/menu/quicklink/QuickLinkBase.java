/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

public abstract class QuickLinkBase {
}
