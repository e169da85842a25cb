package oracle.ias.upgrade.config.oraclebi;

import java.io.File;
import java.util.Map;

/**
 * This is utility class for program invocation of OBIS subprocesses.
 * OBIS subprocess of this type need environment for 
 * 1. ORACLE_HOME
 * 2. ORACLE_INSTANCE
 * 3. Certain path from ORACLE_HOME configured in system specific library path
 *    e.g. LD_LIBRARY_PATH
 * 
 * This class isolate knowledge of OBIS specific environment from other module. 
 * 
 */
public final class ProcessBuilderEnvForOBISTool
{
    private final File _oracleHome;
    private final File _oracleInstance;

    /**
     * 
     * @param oracleHome String : must NOT be null
     * @param oracleInstance String  : may be null
     */
    public ProcessBuilderEnvForOBISTool(String oracleHome, String oracleInstance)
    {
        // new File throws NullPointerException for a null home, so oracleHome is required.
        _oracleHome = new File(oracleHome);
        _oracleInstance = (oracleInstance == null ? null : new File(oracleInstance));
    }

    /**
     * Add ORACLE_HOME, ORACLE_INSTANCE, and adjust OBIS specific library path in a list of environment for process being started.
     * @param env Map<String, String> NEVER null. 
     */
    public void configureForRPDMigrate(Map<String, String> env)
    {
        env.put("ORACLE_HOME", _oracleHome.getAbsolutePath());
        // With no instance, ORACLE_INSTANCE is left as it is, keeping any inherited value.
        if (_oracleInstance != null) {
            env.put("ORACLE_INSTANCE", _oracleInstance.getAbsolutePath());
        }

        // The executable directory comes first, then ORACLE_HOME/lib; with home /oh on Unix this
        // gives "/oh/bifoundation/server/bin:/oh/lib". It goes into each platform's library search
        // variable and into PATH, ahead of existing entries.
        final String obisLibPath = getOBISExecutableDir().getAbsolutePath() + File.pathSeparator + getOraHomeLib();
        prependPath(env, "LD_LIBRARY_PATH", obisLibPath);
        prependPath(env, "PATH", obisLibPath);
        prependPath(env, "LIBPATH", obisLibPath);
        prependPath(env, "SHLIB_PATH", obisLibPath);
    }

    /**
     *  
     * @return File : NEVER null
     *  
     */
    public File getOBISExecutableDir()
    {
        return new File(new File(new File(_oracleHome, "bifoundation"), "server"), "bin");
    }

    /**
     * Prepend given path to value associated with the "key" in a list of environment.
     * Associated value will be prepend with new path separated by File.pathSeparator.
     * 
     * @param env Map<String, String> never null
     * @param key String never null
     * @param value String path to prepend
     */
    private void prependPath(Map<String, String> env, String key, String value)
    {
        // An existing value is kept after the new path. An absent key gets the path alone, with no
        // trailing separator.
        if (env.containsKey(key)) {
            env.put(key, value + File.pathSeparator + env.get(key));
        } else {
            env.put(key, value);
        }
    }

    private String getOraHomeLib()
    {
        return new File(_oracleHome, "lib").getAbsolutePath();
    }

}
