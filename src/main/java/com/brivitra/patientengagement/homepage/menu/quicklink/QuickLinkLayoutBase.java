/*
 * Empty abstract type that declares no fields, methods or behavior.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

public abstract class QuickLinkLayoutBase {
}
