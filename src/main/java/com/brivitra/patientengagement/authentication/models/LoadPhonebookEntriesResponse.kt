/*
 * Pairs loaded phonebook entries with a flag telling whether they came from cache.
 */
package com.brivitra.patientengagement.authentication.models

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI

data class LoadPhonebookEntriesResponse(
    val phonebookEntries: List<IAuthenticationComponentAPI.IPhonebookEntry>,
    val retrievedFromCache: Boolean
)
