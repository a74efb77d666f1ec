package ch.elvinix.florapp.ui.dialog

import ch.elvinix.florapp.domain.model.CoverQuality

/**
 * The result of [SelectCoverQualityDialog]; its property name is the key of the result Bundle.
 */
class SelectCoverQualityModel(val quality: CoverQuality?)
