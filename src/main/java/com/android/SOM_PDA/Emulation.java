package com.android.SOM_PDA;

/** Classes de Emulació */
interface Emulation {
          
}
