package com.amazon.weblab.mobile.settings;

import com.amazon.weblab.mobile.repository.RepositoryType;

/**
 * How the client stores its treatments.
 */
public interface ICacheConfiguration {

    RepositoryType getRepositoryType();

    void setRepositoryType(RepositoryType repositoryType);
}
