package com.brivitra.patientengagement.core.component;

/**
 * The common type of every API a component registers with the {@link ComponentAPIProvider}.
 */
public interface IComponentAPI {
}
