package com.syredor.eosautsrv.__nucleo

data class PropiDisp (val Nom:String, val Id:Int){
    /**
     * toString yields only Nom, while equality and hash use both Nom and Id.
     */
    override fun toString():String=Nom
    override fun equals(other: Any?):Boolean{
        if (this===other) return true
        if (other !is PropiDisp) return false
        if (Nom!=other.Nom) return false
        if (Id!=other.Id) return false
        return true
    }

    override fun hashCode(): Int {
        var result=Nom.hashCode()
        result=31*result+Id.hashCode()
        return result
    }
}
