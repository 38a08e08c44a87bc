/*
 * Four age bands; their declaration order fixes each ordinal and the order of entries.
 */
package com.zalleto.app.domain

enum class AgeBand {
    A35_44, A45_54, A55_64, A65_75;
}
