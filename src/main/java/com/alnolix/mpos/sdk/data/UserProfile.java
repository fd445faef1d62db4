/*
 * Groups a user's chain, store and terminal ids with their configuration, session, processor and
 * UserInfo. All of these are set once by the constructor and returned unchanged by the getters.
 */
package com.alnolix.mpos.sdk.data;

public class UserProfile
{
    private String version;
    private final String chainId;
    private final Configuration configuration;
    private final Session session;
    private final String storeId;
    private final String terminalId;
    private final UserInfo userInfo;
    private final Processor processor;
    
    /**
     * Seven positional arguments, three of them String ids (chainId, storeId, terminalId) that are
     * stored under the wrong getters without any compile error if misordered.
     */
    public UserProfile(String chainId,
                       Configuration configuration,
                       Session session,
                       String storeId,
                       String terminalId,
                       UserInfo userInfo,
                       Processor processor)
    {
        super();
        // version is not a constructor argument; every instance starts with "1", whatever the
        // other arguments are.
        this.version= "1";
        this.chainId = chainId;
        this.configuration = configuration;
        this.session = session;
        this.storeId = storeId;
        this.terminalId = terminalId;
        this.userInfo = userInfo;
        this.processor = processor;
    }
    
    public String getChainId()
    {
        return chainId;
    }
    public Configuration getConfiguration()
    {
        return configuration;
    }
    public Session getSession()
    {
        return session;
    }
    public String getStoreId()
    {
        return storeId;
    }
    public String getTerminalId()
    {
        return terminalId;
    }
    
    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public Processor getProcessor()
    {
        return processor;
    }
}
