package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * Enum that specifies the namespace to use for a given request.
 */
public enum MyChartNamespace {
    /**
     * No namespace.
     */
    None(""),
    /**
     * 2011 namespace.
     */
    Namespace_2011("_2011"),
    /**
     * 2012 namespace.
     */
    Namespace_2012("_2012"),
    /**
     * 2013 namespace.
     */
    Namespace_2013("_2013"),
    /**
     * 2014 namespace.
     */
    Namespace_2014("_2014"),
    /**
     * 2015 namespace.
     */
    Namespace_2015("_2015"),
    /**
     * 2016 namespace.
     */
    Namespace_2016("_2016"),
    /**
     * 2017 namespace.
     */
    Namespace_2017("_2017"),
    /**
     * 2018 namespace.
     */
    Namespace_2018("_2018"),
    /**
     * 2019 namespace.
     */
    Namespace_2019("_2019"),
    /**
     * 2020 namespace.
     */
    Namespace_2020("_2020"),
    /**
     * 2021 namespace.
     */
    Namespace_2021("_2021"),
    /**
     * 2022 namespace.
     */
    Namespace_2022("_2022"),
    /**
     * 2023 namespace.
     */
    Namespace_2023("_2023"),
    /**
     * 2024 namespace.
     */
    Namespace_2024("_2024");

    /**
     * Suffix appended for this namespace; None carries an empty suffix, so callers must accept an
     * empty string. Each other entry is an underscore followed by its year, for example "_2016".
     */
    private final String _nameSpaceSuffix;

    /**
     * Enum constructors are only run once per constant, so each suffix is fixed for the life of
     * the process.
     */
    MyChartNamespace(String nameSpaceSuffix) {
        _nameSpaceSuffix = nameSpaceSuffix;
    }

    /**
     * @return The namespace suffix associated with this namespace.
     */
    public String getNameSpaceSuffix() {
        return _nameSpaceSuffix;
    }
}
