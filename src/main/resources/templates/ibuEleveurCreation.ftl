<#-- First line: the subject; the rest: the body. Variables: name, url, eleveurIds ("a&&b&&"),
     doublons (per new eleveur, the topiaIds of its look-alikes: "c##d##&&e##&&"). -->
[${notifications[0].name}] Eleveurs créés par IBU ressemblant à des éleveurs existants
<#list notifications as n>
<#assign doublons = n.doublons?split("&&")>
<#list n.eleveurIds?split("&&") as id>
<#if id?has_content>
<#assign eleveur = entity(id)!>
Nouvel éleveur ${(eleveur.code)!id} ${(eleveur.raisonSociale)!} ${(eleveur.ville)!} : ${n.url}/appli/breeder/view.do?topiaId=${id?url}
<#list ((doublons[id?index])!"")?split("##") as doublonId>
<#if doublonId?has_content>
<#assign doublon = entity(doublonId)!>
  ressemble à ${(doublon.code)!doublonId} ${(doublon.raisonSociale)!} ${(doublon.ville)!} : ${n.url}/appli/breeder/view.do?topiaId=${doublonId?url}
</#if>
</#list>
</#if>
</#list>

</#list>
