package ch.elvinix.florapp.domain.model

import java.io.Serializable

/**
 * Statistical information about an habitat usage.
 */
class HabitatStatistics(/** the habitat type whose usage statistics are counted **/
                        public val habitatType: HabitatType,
                        /** indicates if the habitat type is the dominant given habitat **/
                        public val dominant: Boolean,
                        /** indicates if the habitat type is the characteristic one of the given habitat **/
                        public val characteristic: Boolean
) : Serializable
