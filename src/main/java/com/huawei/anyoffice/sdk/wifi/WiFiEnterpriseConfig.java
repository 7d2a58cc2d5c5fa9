package com.huawei.anyoffice.sdk.wifi;

import android.net.wifi.WifiConfiguration;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * This class wraps android.net.wifi.WifiEnterpriseConfig, reaching it only through reflection.
 * Each getter and setter forwards to the platform method of the same name on the enterprise config
 * taken from one WifiConfiguration. Without one (a null configuration, a failed read) a setter does
 * nothing and a getter gives its failure value.
 */
public class WiFiEnterpriseConfig
{
    private String TAG = "WifiEnterpriseConfig";
    private Class<?> mWifiEnterpriseConfigClass;
    private Object mWifiEnterpriseConfig = null;
    
    //set Network Authentication Method
    Method setEapMethodName;
   //get Network Authentication Method
    Method getEapMethodName;

   //set Phase 2 Authentication
    Method setPhase2MethodName;
   // get Phase 2 Authentication
    Method getPhase2MethodName;
   
   //set identity
    Method setIdentityName;
   // get identity
    Method getIdentityName;
   
   // set anonymous identity
    Method setAnonymousIdentityName;
   // get anonymous identity
    Method getAnonymousIdentityName;
    
   // set user password
    Method setPasswordName;
   
 // get ca certificate alias
    Method getCaCertificateAliasName;
   
   // set ca certificate
    Method setCaCertificateName;
   
   // get ca certificate
    Method getCaCertificateName;
   
   // get client certificate alias
    Method getClientCertificateAliasName;
   
   // set client certificate
    Method setClientKeyEntryName;
   
   // get client certificate
    Method getClientCertificateName;
    
    /**
     * The value is the literal text "NULL", the same text used in slot 0 of Phase2's string table.
     */
    static final String EMPTY_VALUE = "NULL"; 
      
  public WiFiEnterpriseConfig(WifiConfiguration wc)
    {
        Log.e("mdm-WifiEnterpriseConfig", "begin to instance WifiEnterpriseConfig");
        // The method lookup runs before the null check. The Method fields are filled even when wc
        // is null, and only mWifiEnterpriseConfig stays null.
        initializeMethod();
        if(null==wc)
        {
            Log.e("mdm-WifiEnterpriseConfig", "instance WifiEnterpriseConfig err for WifiConfiguration is null");
            // On a null configuration the wrapper is still built, and mWifiEnterpriseConfig stays
            // null.
            return;
        }
        try 
        {
            // The field is looked up by its public name at runtime rather than read directly, so
            // this class compiles and loads even where WifiConfiguration has no enterpriseConfig
            // field. A missing field ends up in the NoSuchFieldException branch.
            Field fieldConfig = wc.getClass().getField("enterpriseConfig");
            // The object read here is the configuration's own enterpriseConfig instance. Every
            // setter below acts on that instance, so changes show up in wc itself.
            mWifiEnterpriseConfig = fieldConfig.get(wc);
            if(null==mWifiEnterpriseConfig)
            {
                Log.e("mdm-WifiEnterpriseConfig", "get WifiEnterpriseConfig field from WifiConfiguration failed");
            }
            else
            {
                Log.i("mdm-WifiEnterpriseConfig", "get WifiEnterpriseConfig field from WifiConfiguration success");
            }
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "WifiEnterpriseConfig IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "WifiEnterpriseConfig IllegalAccessException");
        } 
        catch (NoSuchFieldException e) 
        {
            Log.e(TAG, "WifiEnterpriseConfig NoSuchFieldException");
        }
    }
    
    private void initializeMethod()
    {
        try 
        {
            // The platform class is resolved by name. If it is absent, the method fields stay null
            // and the lookup stops early.
            mWifiEnterpriseConfigClass = Class.forName("android.net.wifi.WifiEnterpriseConfig");
        } 
        catch (ClassNotFoundException e) 
        {
            Log.e("mdm-WifiEnterpriseConfig", "initializeMethod failed to get WifiEnterpriseConfig class");
            return;
        }
        
        // getDeclaredMethods returns the class's own methods of every access level, but not
        // inherited ones. Its order is unspecified.
        Method[] methods = mWifiEnterpriseConfigClass.getDeclaredMethods();

       // Methods are matched by name only, never by parameter types. If a name has several
       // overloads, the one met last in the array is kept.
       for (Method m : methods)
       {
            if(m.getName().trim().equals("setEapMethod"))
            {
                setEapMethodName = m;
                // Each name test ends in continue, so a method fills at most one field. The order
                // of the tests does not matter because the names are distinct.
                continue;
            }
            if(m.getName().trim().equals("getEapMethod"))
            {
                getEapMethodName = m;
                continue;
            }
            if(m.getName().trim().equals("setPhase2Method"))
            {
                setPhase2MethodName = m;
                continue;
            }
            if(m.getName().trim().equals("getPhase2Method"))
            {
                getPhase2MethodName = m;
                continue;
            }
            if(m.getName().trim().equals("setIdentity"))
            {
                setIdentityName = m;
                continue;
            }
            if(m.getName().trim().equals("getIdentity"))
            {
                getIdentityName = m;
                continue;
            }
            if(m.getName().trim().equals("setAnonymousIdentity"))
            {
                setAnonymousIdentityName = m;
                continue;
            }
            if(m.getName().trim().equals("getAnonymousIdentity"))
            {
                getAnonymousIdentityName = m;
                continue;
            }
            if(m.getName().trim().equals("setPassword"))
            {
                setPasswordName = m;
                continue;
            }
            if(m.getName().trim().equals("getCaCertificateAlias"))
            {
                getCaCertificateAliasName = m;
                continue;
            }
            if(m.getName().trim().equals("setCaCertificate"))
            {
                setCaCertificateName = m;
                continue;
            }
            if(m.getName().trim().equals("getCaCertificate"))
            {
                getCaCertificateName = m;
                continue;
            }
            if(m.getName().trim().equals("getClientCertificateAlias"))
            {
                getClientCertificateAliasName = m;
                continue;
            }
            if(m.getName().trim().equals("setClientKeyEntry"))
            {
                setClientKeyEntryName = m;
                continue;
            }
            if(m.getName().trim().equals("getClientCertificate"))
            {
                getClientCertificateName = m;
                continue;
            }
       }
    }

    /**
     * The Extensible Authentication Protocol (EAP) method used for
     * 802.1x authentication.  One of {@link #PEAP}, {@link #TLS}, {@link #TTLS},
     * or {@link #PWD}.
     */
    public static final class Eap 
    {
        /** No EAP method - used for WPA-PSK */
        public static final int NONE = -1;
        /** Protected EAP */
        public static final int PEAP = 0;
        /** EAP-Transport Layer Security */
        public static final int TLS = 1;
        /** EAP-Tunneled TLS */
        public static final int TTLS = 2;
        /** EAP-Password */
        public static final int PWD = 3;
        /**
         * Indexes line up with the constants: PEAP=0 gives strings[0]="PEAP", and PWD=3 gives
         * strings[3]="PWD". NONE (-1) has no entry, so it must not be used as an index.
         */
        private static final String[] strings = { "PEAP", "TLS", "TTLS", "PWD"};

        /** Prevent initialization */
        private Eap() { }

        public static String[] getStrings() 
        {
            // A copy is returned so callers cannot change the shared table.
            return strings.clone();
        }
    }
   
   /**
     * The methods by which the EAP method Eap.PEAP or Eap.TTLS can be tunnelled. 
     * Eg. TTLS/GTC, PEAP/MSCHAPV2. One of {@link #PAP}, {@link #MSCHAP}, {@link #MSCHAPV2}, or
     * {@link #GTC}.
     */
    public static final class Phase2 
    {
        /** No second-phase authentication */
        public static final int NONE = 0;
        /** Password Authentication Protocol */
        public static final int PAP = 1;
        /** MS Challenge Handshake Authentication Protocol */
        public static final int MSCHAP = 2;
        /** MS Challenge Handshake Authentication Protocol v2 */
        public static final int MSCHAPV2 = 3;
        /** Generic Token Card */
        public static final int GTC = 4;
        /**
         * Here NONE is 0, so every constant is a direct index: MSCHAPV2=3 gives "MSCHAPV2". Slot 0
         * holds the text "NULL" for no second phase.
         */
        private static final String[] strings = { "NULL", "PAP", "MSCHAP", "MSCHAPV2", "GTC" };

        public static String[] getStrings() 
        {
            // A copy is returned so callers cannot change the shared table.
            return strings.clone();
        }

        /** Prevent initialization */
        private Phase2() { }
    }
    
    /**
     * Specify the EAP method for PEAP and TTLS authenticaion phase 1.
     */
    public void setEapMethod(int eapMethod) 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return;
        }
        try 
        {
            // The int is autoboxed to Integer for invoke, and reflection unboxes it for the
            // target's int parameter. Reflection failures are only logged, so the caller gets no
            // sign that the value was not applied.
            setEapMethodName.invoke(mWifiEnterpriseConfig, eapMethod);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "setEapMethod IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "setEapMethod IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "setEapMethod InvocationTargetException");
        }
    }
    
    /**
     * Get the EAP method for PEAP and TTLS authenticaion phase 1.
     */
    public int getEapMethod() 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return Eap.NONE;
        }
        try 
        {
            // The boxed Integer result is cast and unboxed. If invoke fails, the value -1 below is
            // returned, which matches Eap.NONE.
            return (Integer) getEapMethodName.invoke(mWifiEnterpriseConfig);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "getEapMethodName IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "getEapMethodName IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "getEapMethodName InvocationTargetException");
        }
        
        // Eap.NONE (-1) is also the failure result, so a caller cannot tell "no EAP method" apart
        // from a failed read.
        return Eap.NONE;
    }
    
    /**
     * Set Phase 2 Authentication
     */
    public void setPhase2Method(int phase2Method) 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return;
        }
        try 
        {
            // Failures are logged and swallowed in the same way as setEapMethod.
            setPhase2MethodName.invoke(mWifiEnterpriseConfig, phase2Method);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "setPhase2Method IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "setPhase2Method IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "setPhase2Method InvocationTargetException");
        }
    }
    
    /**
     * Get Phase 2 Authentication
     */
    public int getPhase2Method() 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return Phase2.NONE;
        }
        // The default stays in place whenever invoke throws one of the caught exceptions. A failed
        // read therefore looks the same as a network with no second phase.
        int result=Phase2.NONE;
        try 
        {
            result = (Integer) getPhase2MethodName.invoke(mWifiEnterpriseConfig);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "getPhase2Method IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "getPhase2Method IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "getPhase2Method InvocationTargetException");
        }
        
        return result;
    }
    
    /**
     * Sets the identity of Radius.
     *
     * @param identity
     */
    public void setIdentity(String identity) 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return;
        }
        try 
        {
            // The string goes to the platform object as given, including null. Exceptions from
            // invoke are only logged.
            setIdentityName.invoke(mWifiEnterpriseConfig, identity);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "setIdentity IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "setIdentity IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "setIdentity InvocationTargetException");
        }
    }
    
    /**
     * Get the identity of Radius.
     */
    public String getIdentity() 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return null;
        }
        try 
        {
            // Null is returned both when the identity is unset and when the reflective call fails.
            return (String) getIdentityName.invoke(mWifiEnterpriseConfig);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "getIdentity IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "getIdentity IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "getIdentity InvocationTargetException");
        }
        
        return null;
    }
    
    /**
     * Set Anonymous Identity
     */
    public void setAnonymousIdentity(String anonymousIdentity) 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return;
        }
        try 
        {
            // The string goes to the platform object as given. Failures are only logged.
            setAnonymousIdentityName.invoke(mWifiEnterpriseConfig, anonymousIdentity);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "setAnonymousIdentity IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "setAnonymousIdentity IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "setAnonymousIdentity InvocationTargetException");
        }
    }
    
    /**
     * Get Anonymous Identity
     */
    public String getAnonymousIdentity() 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return null;
        }
        try 
        {
            // Null covers both an unset value and a failed call.
            return (String) getAnonymousIdentityName.invoke(mWifiEnterpriseConfig);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "getAnonymousIdentity IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "getAnonymousIdentity IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "getAnonymousIdentity InvocationTargetException");
        }
        return null;
    }
   
    /**
     * Sets the password of Radius.
     *
     * @param password
     */
    public void setPassword(String password) 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return;
        }
        try 
        {
            // The password goes to the platform object as given. Nothing here logs its value, and
            // failure messages carry only the exception type.
            setPasswordName.invoke(mWifiEnterpriseConfig, password);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "setPassword IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "setPassword IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "setPassword InvocationTargetException");
        }
    }
    
   /**
     * Get Ca Certificate Alias
     */
    public String getCaCertificateAlias() 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return null;
        }
        try 
        {
            // Null covers both a missing alias and a failed call.
            return (String) getCaCertificateAliasName.invoke(mWifiEnterpriseConfig);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "getCaCertificateAlias IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "getCaCertificateAlias IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "getCaCertificateAlias InvocationTargetException");
        }
        return null;
    }
   
   /**
     * Set Ca certificate.
     *
     * @param cert
     */
    public void setCaCertificate(X509Certificate cert) 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return;
        }
        try 
        {
            // The certificate goes to the platform object as given. Failures are only logged.
            setCaCertificateName.invoke(mWifiEnterpriseConfig, cert);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "setCaCertificate IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "setCaCertificate IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "setCaCertificate InvocationTargetException");
        }
    
     }
   
   /**
     * Get Ca certificate.
     */
    public X509Certificate getCaCertificate() 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return null;
        }
        try 
        {
            // The result is cast to X509Certificate. Null covers both no certificate and a failed
            // call.
            return (X509Certificate) getCaCertificateName.invoke(mWifiEnterpriseConfig);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "X509Certificate IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "X509Certificate IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "X509Certificate InvocationTargetException");
        }
        return null;
     }
      
     /**
     * Get Client certificate Alias
     */
    public String getClientCertificateAlias() 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return null;
        }
        try 
        {
            // Null covers both a missing alias and a failed call.
            return (String) getClientCertificateAliasName.invoke(mWifiEnterpriseConfig);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "getClientCertificateAlias IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "getClientCertificateAlias IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "getClientCertificateAlias InvocationTargetException");
        }
        return null;
    }
   
   /**
    * Set client certification.
     */
    public void setClientKeyEntry(PrivateKey privateKey, X509Certificate clientCertificate) 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return;
        }
        try 
        {
            // The key and certificate are passed as two arguments in this order, matching the
            // platform method's (PrivateKey, X509Certificate) parameters.
            setClientKeyEntryName.invoke(mWifiEnterpriseConfig, privateKey, clientCertificate);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "setClientKeyEntry IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "setClientKeyEntry IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "setClientKeyEntry InvocationTargetException");
        }
    }

   /**
    * Get client certification.
   */
    public X509Certificate getClientCertificate() 
    {
        if (null == mWifiEnterpriseConfig)
        {
            return null;
        }
        try 
        {
            // Null covers both no client certificate and a failed call.
            return (X509Certificate) getClientCertificateName.invoke(mWifiEnterpriseConfig);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.e(TAG, "getClientCertificate IllegalArgumentException");
        } 
        catch (IllegalAccessException e) 
        {
            Log.e(TAG, "getClientCertificate IllegalAccessException");
        } 
        catch (InvocationTargetException e) 
        {
            Log.e(TAG, "getClientCertificate InvocationTargetException");
        }
        return null;
    }
}
