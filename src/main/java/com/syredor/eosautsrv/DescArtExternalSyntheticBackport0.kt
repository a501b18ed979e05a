package com.syredor.eosautsrv
