-- The start's default script: requires the admob plugin, listens to its events, and loads and
-- shows an interstitial.
local admob = require "plugin.bubadu.lib_ads.admob"

Runtime:addEventListener("AdmobEvent", function(event)
	print("AdmobEvent", event.type, event.status, event.info or "")
	if event.type == "interstitial" and event.status == "loaded" then
		admob.show_interstitial()
	end
end)

admob.SetDebugMode(true)
print("init", admob.init())
print("load_interstitial", admob.load_interstitial("ca-app-pub-3940256099942544/1033173712", true))
