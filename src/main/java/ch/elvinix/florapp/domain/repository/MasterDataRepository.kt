/*
 * Declares read access to reference data. For most kinds there is a call that returns every entry
 * and a call that fetches one entry by its typed id. Species can also be fetched by a collection
 * of ids, or by a set of reference ids together with a set of species group ids. Substrates are
 * listed per set of species groups, and references have a list call only.
 */
package ch.elvinix.florapp.domain.repository

import ch.elvinix.florapp.domain.model.AccompanyingTree
import ch.elvinix.florapp.domain.model.AccompanyingTreeId
import ch.elvinix.florapp.domain.model.Fertility
import ch.elvinix.florapp.domain.model.FertilityId
import ch.elvinix.florapp.domain.model.Habitat
import ch.elvinix.florapp.domain.model.HabitatId
import ch.elvinix.florapp.domain.model.HabitatType
import ch.elvinix.florapp.domain.model.HabitatTypeId
import ch.elvinix.florapp.domain.model.Host
import ch.elvinix.florapp.domain.model.HostId
import ch.elvinix.florapp.domain.model.IdentificationBook
import ch.elvinix.florapp.domain.model.IdentificationBookId
import ch.elvinix.florapp.domain.model.LandscapeStructure
import ch.elvinix.florapp.domain.model.LandscapeStructureId
import ch.elvinix.florapp.domain.model.MicroHabitat
import ch.elvinix.florapp.domain.model.MicroHabitatId
import ch.elvinix.florapp.domain.model.Reference
import ch.elvinix.florapp.domain.model.ReferenceId
import ch.elvinix.florapp.domain.model.SoilType
import ch.elvinix.florapp.domain.model.SoilTypeId
import ch.elvinix.florapp.domain.model.SpecialLocation
import ch.elvinix.florapp.domain.model.SpecialLocationId
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.SpeciesGroupId
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.domain.model.Substrate
import ch.elvinix.florapp.domain.model.SubstrateId
import ch.elvinix.florapp.domain.model.Tree
import ch.elvinix.florapp.domain.model.TreeId
import ch.elvinix.florapp.domain.model.WoodDegradation
import ch.elvinix.florapp.domain.model.WoodDegradationId
import ch.elvinix.florapp.domain.model.WoodType
import ch.elvinix.florapp.domain.model.WoodTypeId

/**
 * Single lookups return null for an unknown id, so callers must handle null.
 */
interface MasterDataRepository {
    fun fertilities() : List<Fertility>

    fun fertility(id : FertilityId) : Fertility?

    fun soilTypes() : List<SoilType>

    fun soilType(id : SoilTypeId) : SoilType?

    fun habitatTypes() : List<HabitatType>

    fun habitatType(id : HabitatTypeId) : HabitatType?

    fun microHabitats() : List<MicroHabitat>

    fun microHabitat(id : MicroHabitatId) : MicroHabitat?

    fun landscapeStructures() : List<LandscapeStructure>

    fun landscapeStructure(id : LandscapeStructureId) : LandscapeStructure?

    fun specialLocations() : List<SpecialLocation>

    fun specialLocation(id : SpecialLocationId) : SpecialLocation?

    fun references() : List<Reference>

    fun hosts() : List<Host>

    fun host(id : HostId) : Host?

    fun accompanyingTrees() : List<AccompanyingTree>

    fun accompanyingTree(id : AccompanyingTreeId) : AccompanyingTree?

    /**
     * Three species overloads: by one id, by a collection of ids, and by references and groups.
     */
    fun species(id : SpeciesId) : Species?

    fun species(list: Collection<SpeciesId>) : List<Species>

    /**
     * This overload takes two sets, one of reference ids and one of species group ids. A call with
     * a single Set of SpeciesId resolves to the Collection overload above, because Set is a
     * Collection. So passing one set never reaches this method; it needs both arguments.
     */
    fun species(referenceIds: Set<ReferenceId>, speciesGroupIds: Set<SpeciesGroupId>) : List<Species>

    /**
     * Species group ids also select species in the overload above and substrates below.
     */
    fun speciesGroups() : List<SpeciesGroup>

    fun speciesGroup(id : SpeciesGroupId) : SpeciesGroup?

    fun habitats() : List<Habitat>

    fun habitat(id : HabitatId) : Habitat?

    fun substrate(id : SubstrateId) : Substrate?

    fun substrates(groupIds : Set<SpeciesGroupId>) : List<Substrate>

    fun trees() : List<Tree>

    fun tree(id : TreeId) : Tree?

    fun woodDegradations() : List<WoodDegradation>

    fun woodDegradation(id : WoodDegradationId) : WoodDegradation?

    fun woodTypes() : List<WoodType>

    fun woodType(id : WoodTypeId) : WoodType?

    fun identificationBooks() : List<IdentificationBook>

    /**
     * ObservationsRepository also has a call named identificationBooks, but it returns
     * StringWithDate values rather than IdentificationBook entries.
     */
    fun identificationBook(id : IdentificationBookId) : IdentificationBook?
}
