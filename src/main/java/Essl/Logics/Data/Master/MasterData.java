package Essl.Logics.Data.Master;

import beltaBex.EsslObject;

/**
 * Common base type for master records. It adds nothing to EsslObject.
 */
public class MasterData extends EsslObject {

    /**
     * Creates a new instance of MasterData
     */
    public MasterData() {
    }
}
