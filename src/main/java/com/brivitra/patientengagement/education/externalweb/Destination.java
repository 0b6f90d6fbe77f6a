/*
 * Enumerates outcomes for an external link: websites, PDFs, apps, or errors.
 */
package com.brivitra.patientengagement.education.externalweb;

enum Destination {
    AllowedWebsite,
    DisallowedWebsite,
    AllowedPdf,
    DisallowedPdf,
    ExternalApp,
    Error
}
